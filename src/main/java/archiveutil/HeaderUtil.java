package archiveutil;

import archiveerror.ArchiveException;

import archivemodel.ArchiveModel;

import java.util.zip.ZipEntry;

import util.Strings;

public class HeaderUtil {

    public static ZipEntry findHeader(ArchiveModel model, String name) throws ArchiveException {
        for (ZipEntry header : model.centralDirectory) {
            if (header.getName().equals(name)) {
                return header;
            }
        }
        throw new ArchiveException(Strings.decode("", ""));
    }
}
