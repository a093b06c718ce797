// Stand-in for the host program: which plug-in class serves which IP names.
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;

import java.util.LinkedHashMap;
import java.util.Map;

public class IpPluginManagement {
  private static final Map<String, Class<?>> views = new LinkedHashMap<>();

  public static void registerViewForDebug(Class<?> ipPluginClass, String ipMatch) {
    views.put(ipMatch, ipPluginClass);
  }

  /** Creates the plug-in registered for the IP's instance name, or returns null when none is */
  public static IPUIPlugin createPlugin(IP ip) {
    for (Map.Entry<String, Class<?>> view : views.entrySet()) {
      if (ip.getInstanceName().matches(view.getKey())) {
        try {
          IPUIPlugin plugin = (IPUIPlugin) view.getValue().getDeclaredConstructor().newInstance();
          plugin.ip = ip;
          return plugin;
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return null;
  }
}
