package archivemodel;

import java.util.List;
import java.util.zip.ZipEntry;

public class ArchiveModel {

    /** The headers of the archive's entries. */
    public List<ZipEntry> centralDirectory;
}
