// Stand-in for the host program: the application icon, a blank placeholder.
package com.st.microxplorer.util;

import com.st.microxplorer.mcufinder.util.AppliInfo;

import javax.swing.Icon;

public class MXGuiUtils {

  public static Icon getApplicationIcon() {
    return AppliInfo.getApplicationIcon();
  }
}
