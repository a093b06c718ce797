// Stand-in for the host program: the marker of classes that follow the host's GUI change events.
package com.st.microxplorer.util;

public interface GuiChangeEvents {
}
