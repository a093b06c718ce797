// Stand-in for the host program: an IP instance with its parameters and modes, read from the
// stand-in database (the resource named after the instance, such as /USBX.txt).
package com.st.microxplorer.mcu;

import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IP {
  private final String instanceName;
  private final List<Parameter> parameters = new ArrayList<>();
  private final List<Mode> modes = new ArrayList<>();

  public IP(String instanceName) {
    this.instanceName = instanceName;
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        IP.class.getResourceAsStream("/" + instanceName + ".txt"), StandardCharsets.UTF_8))) {
      for (String line; (line = reader.readLine()) != null;) {
        String[] f = line.split("\\|", -1);
        if (f[0].equals("parameter")) {
          parameters.add(new Parameter(f[1], f[2], f[3], Boolean.parseBoolean(f[4]), f[5]));
        } else if (f[0].equals("mode")) {
          modes.add(new Mode(this, f[1], f[2], Arrays.asList(f[3].split(","))));
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public String getInstanceName() {
    return instanceName;
  }

  public List<Parameter> getParameters() {
    return parameters;
  }

  public List<Mode> getModes() {
    return modes;
  }

  public List<Mode> getAllModesSet() {
    List<Mode> set = new ArrayList<>();
    for (Mode mode : modes) {
      if (mode.isSet()) {
        set.add(mode);
      }
    }
    return set;
  }
}
