// Stand-in for the host program: the application icon, a blank placeholder.
package com.st.microxplorer.mcufinder.util;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AppliInfo {

  public static Icon getApplicationIcon() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }
}
