package se.teldetro.icoordinator.android.view.util;

import java.util.Locale;

public class StringFormatUtils {

  /**
   * Formats a byte count using SI (base 1000) unit prefixes.
   */
  public static String fileSize(long bytes) {
    if (bytes < 1000)
      return bytes + " B";
    // Power of 1000 to divide by: 1,500,000 bytes gives exp 2, printed as "1.5 MB".
    int exp = (int) (Math.log(bytes) / Math.log(1000));
    char pre = "kMGTPE".charAt(exp - 1);
    return String.format(Locale.ROOT, "%.1f %sB", bytes / Math.pow(1000, exp), pre);
  }
}
