package core;

/**
 * Marks an update package that is already in the Download folder. The package itself is opened by
 * the install intent once its download ends.
 */
public class ApkInstaller {
}
