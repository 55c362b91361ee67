package archive;

import archivemodel.ArchiveModel;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchive {

    public final File file;
    public ZipFile zipFile;
    public ArchiveModel model;

    public ZipArchive(File file) {
        this.file = file;
    }

    public void readArchiveInfo() throws IOException {
        zipFile = new ZipFile(file);
        model = new ArchiveModel();
        model.centralDirectory = new ArrayList<>(Collections.list(zipFile.entries()));
    }

    public InputStream getInputStream(ZipEntry header) throws IOException {
        // closing the entry's stream closes the archive file too
        return new FilterInputStream(zipFile.getInputStream(header)) {
            @Override
            public void close() throws IOException {
                zipFile.close();
            }
        };
    }
}
