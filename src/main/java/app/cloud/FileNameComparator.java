/*
 * Sorts files by passing only their names, never their paths, to Formats.compareNames, so
 * directory location does not affect the order.
 */
package app.cloud;

import java.io.File;
import java.util.Comparator;

import app.prefs.Formats;

public class FileNameComparator implements Comparator<File> {

    public final FirmwareInfo update;

    public FileNameComparator(FirmwareInfo update) {
        this.update = update;
    }

    @Override
    public int compare(File o1, File o2) {
        return Formats.compareNames(o1.getName(), o2.getName());
    }
}
