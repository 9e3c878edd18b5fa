/*
 * Shows an alert dialog from the fourth click onward, and only when the device reports development
 * settings as enabled. The factory checks the setting and hands out a listener; onClick counts
 * clicks. The dialog's title and message are stored as XOR-masked byte arrays, which decodeStrings
 * unmasks in place just before the dialog is built and masks again right after.
 */
package app.devlog;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class DeveloperOptionsClickListener implements View.OnClickListener {

  /**
   * Counts clicks for this listener instance and is never reset, so every click from the fourth on
   * shows the dialog again.
   */
  private int clickCount = 0;

  /**
   * Stored masked; decodeStrings flips these bytes in place, so whether they are readable depends
   * on how many times it has run.
   */
  private final byte[] titleBytes = new byte[]{
          0x01, 0x27, 0x2c, 0x36, 0x30, 0x23, 0x2e, 0x11,
          0x36, 0x23, 0x36, 0x2b, 0x2d, 0x2c, 0x62, 0x01,
          0x10, 0x0f, 0x62, 0x6f, 0x62, 0x03, 0x2c, 0x26,
          0x30, 0x2d, 0x2b, 0x26, 0x62, 0x03, 0x32, 0x32
  };

  private final byte[] messageBytes = new byte[]{
          0x04, (byte) 0x81, (byte) 0xFE, 0x30, 0x62, 0x26, 0x2b, 0x27,
          0x62, 0x35, 0x2b, 0x21, 0x2a, 0x36, 0x2b, 0x25,
          0x31, 0x36, 0x27, 0x2c, 0x62, 0x0f, 0x27, 0x2c,
          0x31, 0x21, 0x2a, 0x27, 0x2c, 0x62, 0x2b, 0x2c,
          0x62, 0x2f, 0x27, 0x2b, 0x2c, 0x27, 0x2c, 0x62,
          0x0e, 0x27, 0x20, 0x27, 0x2c, 0x78, 0x48, 0x00,
          0x2b, 0x23, 0x2c, 0x21, 0x23, 0x6e, 0x62, 0x04,
          0x2b, 0x2c, 0x2c, 0x62, 0x37, 0x2c, 0x26, 0x62,
          0x0f, 0x27, 0x2e, 0x2b, 0x2c, 0x23, 0x48, 0x48,
          0x07, 0x2c, 0x36, 0x35, 0x2b, 0x21, 0x29, 0x27,
          0x2e, 0x36, 0x62, 0x34, 0x2d, 0x2c, 0x78, 0x48,
          0x10, 0x27, 0x2c, (byte) 0x81, (byte) 0xEB, 0x62, 0x09,
          0x2b, 0x2e, 0x21, 0x38, 0x23, 0x2c
  };

  /**
   * XORs every byte with 0x42. The first loop covers both arrays up to the title length, which
   * relies on the title being no longer than the message; the second loop finishes the message.
   * Because b ^ 0x42 ^ 0x42 equals b, a second call restores the masked bytes.
   */
  private void decodeStrings() {
    for (int i = 0; i < this.titleBytes.length; i++) {
      this.titleBytes[i] = (byte) (this.titleBytes[i] ^ 0x42);
      this.messageBytes[i] = (byte) (this.messageBytes[i] ^ 0x42);
    }
    for (int i = this.titleBytes.length; i < this.messageBytes.length; i++) {
      this.messageBytes[i] = (byte) (this.messageBytes[i] ^ 0x42);
    }
  }

  /**
   * Returns null when the setting is missing or not 1, so callers must handle having no listener.
   */
  public static View.OnClickListener createIfDevelopmentEnabled(Context context) {
    if (Settings.Secure.getInt(context.getContentResolver(),
        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1) {
      return new DeveloperOptionsClickListener();
    }
    return null;
  }

  @Override
  public void onClick(View v) {
    this.clickCount = this.clickCount + 1;

    // Unmasks, builds the strings, then masks again, so the next click starts from the masked
    // state.
    if (this.clickCount >= 4) {
      this.decodeStrings();

      // new String(byte[]) decodes the bytes with the platform default charset.
      AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext())
              .setTitle(new String(this.titleBytes))
              .setMessage(new String(this.messageBytes));
      AlertDialog dialog = builder.create();
      dialog.show();

      this.decodeStrings();
    }
  }
}
