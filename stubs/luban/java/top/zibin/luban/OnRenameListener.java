/*
 * Small working replacement for the Luban image compression library (not served here): the members
 * PictureModule calls. Gives the output file name for a source path.
 */
package top.zibin.luban;

public interface OnRenameListener {
    String rename(String filePath);
}
