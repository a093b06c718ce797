/*
 * Drives the USBX plug-in end to end through the host: each test writes an .ioc into a temporary
 * folder and starts it with Usbx.main. It then clicks the main frame's mode check boxes, edits
 * rows of its parameter table or presses Restore Default. It checks the dialogs raised, the
 * table's values, the parameters pushed to the MCU and the status line. Every UI step goes through
 * answering, which runs it on the Swing event thread while a second thread answers each option
 * pane and records it. Host state is static, so a test that starts a second project calls close
 * first, and JUnit calls it again after each test.
 */
package com.st.microxplorer.plugins.ip.usbx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in's jobs, run as the host runs them: an .ioc loaded by Usbx.main, modes ticked, the panel edited. */
class UsbxTest {
  /**
   * The two headers differ only in the die; the assertions below expect DIE482 to report a limit
   * of 6 endpoints and DIE481 to refuse an address of 9 with a bound of 8.
   */
  private static final String U5 = "Mcu.Family=STM32U5\nMcu.Die=DIE481\n";
  private static final String U5_2M = "Mcu.Family=STM32U5\nMcu.Die=DIE482\n";
  /**
   * Answers that answering feeds to option panes; YES is also what a pane gets once the given
   * answers run out.
   */
  private static final int YES = JOptionPane.YES_OPTION;
  private static final int NO = JOptionPane.NO_OPTION;

  /**
   * JUnit gives each test a fresh folder; start writes a new, uniquely named .ioc into it on every
   * call.
   */
  @TempDir
  Path dir;

  /**
   * Dispatching WINDOW_CLOSING runs the frame's closing handler, which detaches the status
   * listener and calls onDisable, so the old plug-in stops reacting before a further start.
   */
  @AfterEach
  void close() throws Exception {
    onEdt(() -> MicroXplorer.getMainFrame().dispatchEvent(new WindowEvent(MicroXplorer.getMainFrame(), WindowEvent.WINDOW_CLOSING)));
  }

  @Test
  void startRegistersThePluginAndEnablesUsbxWhileLoadingTheIoc() throws Exception {
    // Loading with the HID mode set shows no dialog, ticks its box and puts its IN endpoint on 1;
    // the status line joins the state text and the dependency list.
    assertEquals(List.of(), start(U5 + "USBX.Modes=UX_Device_class_HID_FS"));
    assertTrue(((AbstractButton) find("Device HID FS")).isSelected());
    assertEquals("1", values().get("USBD_HID_EPIN_ADDR"));
    assertEquals("USBX: configured; shared components: [USB_OTG_FS, USBX_Device_Core]", status());
  }

  @Test
  void n6WarningOnlyWhenUsbxIsEnabledInteractively() throws Exception {
    // Enabling while the .ioc loads raises no warning; the same mode ticked by hand afterwards
    // raises exactly one, and ticking on the U5 die raises none.
    assertEquals(List.of(), start("Mcu.Family=STM32N6\nMcu.Die=DIE486\nUSBX.Modes=UX_Device_class_HID_FS"));
    close();
    start("Mcu.Family=STM32N6\nMcu.Die=DIE486");
    List<String> dialogs = tick("Device HID FS");
    assertEquals(1, dialogs.size());
    assertTrue(dialogs.get(0).startsWith("USBX Middleware: <html> The USBX Middleware should be enabled in the same context as USB1_OTG_HS and USB2_OTG_HS"));
    close();
    start(U5);
    assertEquals(List.of(), tick("Device HID FS"));
  }

  @Test
  void repairOnEnableMovesEveryClashAndResetsTheMaximum() throws Exception {
    // The clashing MSC OUT and CDC ACM command IN, and a maximum of 2, must all be reported in one
    // dialog that moves three endpoints and raises the maximum to 6.
    List<String> dialogs = start(U5 + "USBX.Modes=UX_Device_class_HID_FS,UX_Device_class_MSC_FS,UX_Device_class_CDC_ACM_FS\n"
        + "USBX.UX_MAX_DEVICE_ENDPOINTS=2\nUSBX.USBD_MSC_EPOUT_ADDR=1\nUSBX.USBD_CDCACM_EPINCMD_ADDR=2");
    assertEquals(1, dialogs.size());
    assertTrue(dialogs.get(0).startsWith("MIDDLEWARE:USBX:Endpoint adress Error: ERRORS:\n"));
    // With limit -1, split keeps trailing empty pieces, so pieces minus one counts every
    // occurrence: "aXbXcXd" split on X gives 4 pieces, 3 moves.
    assertEquals(3, dialogs.get(0).split("Its value will be changed to", -1).length - 1);
    assertTrue(dialogs.get(0).endsWith("\n\n- The value of UX_MAX_DEVICE_ENDPOINTS can't be less then number of Endpoints used."
        + " (used endpoints: 5). It will be set to 6."));
    Map<String, String> values = values();
    assertEquals("6", values.get("UX_MAX_DEVICE_ENDPOINTS"));
    // Afterwards the endpoint rows of HID, MSC and CDC ACM hold six distinct addresses.
    assertEquals(6, endpoints(values).size());
  }

  @Test
  void repairOnEnableKeepsSharedPairsWithBidirectionalSupport() throws Exception {
    // With bidirectional support the IN/OUT pairs of MSC (1/1) and CDC ACM (3/3) are legal shares
    // and stay; only HID IN and the CDC ACM command IN, both on 2, clash, and one of them moves to
    // 4.
    List<String> dialogs = start(U5 + "USBX.Modes=UX_Device_class_HID_FS,UX_Device_class_MSC_FS,UX_Device_class_CDC_ACM_FS\n"
        + "USBX.UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT=1\nUSBX.USBD_HID_EPIN_ADDR=2\nUSBX.USBD_MSC_EPOUT_ADDR=1\n"
        + "USBX.USBD_CDCACM_EPINCMD_ADDR=2\nUSBX.USBD_CDCACM_EPIN_ADDR=3\nUSBX.USBD_CDCACM_EPOUT_ADDR=3");
    assertEquals(1, dialogs.size());
    assertTrue(dialogs.get(0).endsWith("Its value will be changed to: 4."));
    Map<String, String> values = values();
    assertEquals(List.of("1", "1", "3", "3"), List.of(values.get("USBD_MSC_EPIN_ADDR"), values.get("USBD_MSC_EPOUT_ADDR"),
        values.get("USBD_CDCACM_EPIN_ADDR"), values.get("USBD_CDCACM_EPOUT_ADDR")));
    // A set, because the test does not fix which of the two clashing endpoints keeps 2.
    assertEquals(Set.of("2", "4"), Set.of(values.get("USBD_HID_EPIN_ADDR"), values.get("USBD_CDCACM_EPINCMD_ADDR")));
  }

  @Test
  void repairOnEnableReportsACountOverTheDieLimit() throws Exception {
    // HID on 1 and the MSC and CDC ACM endpoints on 2 to 6 make six addresses on DIE482, which
    // loading reports as over the limit.
    String modes = "USBX.Modes=UX_Device_class_HID_FS,UX_Device_class_MSC_FS,UX_Device_class_CDC_ACM_FS\nUSBX.USBD_MSC_EPIN_ADDR=2\n"
        + "USBX.USBD_MSC_EPOUT_ADDR=3\nUSBX.USBD_CDCACM_EPINCMD_ADDR=4\nUSBX.USBD_CDCACM_EPIN_ADDR=5\nUSBX.USBD_CDCACM_EPOUT_ADDR=6";
    assertEquals(List.of("Endpoint address Error: Number of endpoints max is passed, max endpoint use is : 6"), start(U5_2M + modes));
    close();
    // an unknown die has no address at all
    List<String> dialogs = start("Mcu.Family=STM32U5\nMcu.Die=DIE999\nUSBX.Modes=UX_Device_class_HID_FS");
    assertEquals(List.of("Endpoint address Error: Number of endpoints max is passed, max endpoint use is : 0"), dialogs);
  }

  @Test
  void modeChangeDisablesAClassThatPassesTheDieLimit() throws Exception {
    start(U5_2M + "USBX.Modes=UX_Device_class_HID_FS");
    // On DIE482, ticking MSC fits and takes the next free addresses 2 and 3 after HID's 1. CDC
    // ECM's three more would pass 6, so that tick is refused with a dialog, its box unticked and
    // its rows never shown.
    assertEquals(List.of(), tick("Device MSC FS"));
    assertTrue(((AbstractButton) find("Device MSC FS")).isSelected());
    assertEquals(List.of("2", "3"), addresses("USBD_MSC_EPIN_ADDR", "USBD_MSC_EPOUT_ADDR"));
    assertEquals(List.of("Endpoint adress Error: Number of endpoints max is passed, max endpoint use is : 6"), tick("Device CDC ECM FS"));
    assertFalse(((AbstractButton) find("Device CDC ECM FS")).isSelected());
    assertFalse(values().containsKey("USBD_CDCECM_EPINCMD_ADDR"));
  }

  @Test
  void parameterEventsRefreshOnlyForThisIpFromTheMcu() throws Exception {
    start(U5 + "USBX.Modes=UX_Device_class_HID_FS");
    IP ip = MxSystem.getMxMcu().getIps().get(0);
    Mcu mcu = MxSystem.getMxMcu();
    onEdt(() -> {
      // The only mode is unset behind the plug-in's back, so any refresh would turn the status to
      // not configured. Of the two events, one names another IP and the other does not come from
      // the Mcu. The host's status listener re-reads the state after each, so a status still
      // configured shows that neither refreshed the plug-in.
      ip.getModes().get(0).set(false);
      MxSystem.getMxSystem().firePropertyChange(new PropertyChangeEvent(mcu, "EventMcuSetIPParameter", "USB_OTG_FS", null));
      MxSystem.getMxSystem().firePropertyChange(new PropertyChangeEvent(new Object(), "EventMcuSetIPParameter", "USBX", null));
    });
    assertTrue(status().startsWith("USBX: configured;"));
    // A USBX parameter event from the Mcu itself does refresh, so the unset mode now shows as not
    // configured with no shared components.
    onEdt(() -> mcu.setParameter(ip, parameter("USBX_Version")));
    assertEquals("USBX: not configured; shared components: []", status());
  }

  @Test
  void fillingGivesNewClassesTheLowestFreeAddressesAndDropsUnsetOnes() throws Exception {
    start(U5 + "USBX.Modes=UX_Device_class_HID_FS");
    // HID holds 1; MSC takes 2 and 3; CDC ACM takes 4, 5 and 6; unticking MSC frees 2 and 3 and
    // removes its rows; CDC ECM then takes the lowest free 2 and 3, and next 7.
    tick("Device MSC FS");
    tick("Device CDC ACM FS");
    tick("Device MSC FS");
    tick("Device CDC ECM FS");
    Map<String, String> values = values();
    assertFalse(values.containsKey("USBD_MSC_EPIN_ADDR"));
    assertEquals(List.of("4", "5", "6", "2", "3", "7"), List.of(values.get("USBD_CDCACM_EPINCMD_ADDR"), values.get("USBD_CDCACM_EPIN_ADDR"),
        values.get("USBD_CDCACM_EPOUT_ADDR"), values.get("USBD_CDCECM_EPINCMD_ADDR"), values.get("USBD_CDCECM_EPIN_ADDR"),
        values.get("USBD_CDCECM_EPOUT_ADDR")));
    // The new address reached the Parameter model too, not only the table.
    assertEquals("7", parameter("USBD_CDCECM_EPOUT_ADDR").getCurrentValue());
    close();
    // with one free address left, MSC OUT gets none; it can still be edited
    start(U5_2M + "USBX.Modes=UX_Device_class_HID_FS,UX_Device_class_CDC_ACM_FS\nUSBX.UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT=1\n"
        + "USBX.USBD_CDCACM_EPINCMD_ADDR=2\nUSBX.USBD_CDCACM_EPIN_ADDR=3\nUSBX.USBD_CDCACM_EPOUT_ADDR=4\nUSBX.USBD_MSC_EPIN_ADDR=5\nUSBX.USBD_MSC_EPOUT_ADDR=5");
    tick("Device MSC FS");
    // With bidirectional support, OUT may share IN's address 5, so the edit is taken without a
    // dialog.
    assertEquals(List.of(), edit("USBD_MSC_EPOUT_ADDR", "5"));
    assertEquals(List.of("5", "5"), addresses("USBD_MSC_EPIN_ADDR", "USBD_MSC_EPOUT_ADDR"));
  }

  @Test
  void editsBelowTheUsedCountOrPastTheDieLimitAreRefused() throws Exception {
    start(U5 + "USBX.Modes=UX_Device_class_HID_FS,UX_Device_class_MSC_FS\nUSBX.USBD_MSC_EPIN_ADDR=2\nUSBX.USBD_MSC_EPOUT_ADDR=3");
    // Three endpoints are in use (HID 1, MSC 2 and 3), so a maximum of 2 is refused and the row
    // keeps 6.
    assertEquals(List.of("Parameter Error: Wrong value, can't be less then number of Endpoints used. (used endpoints: 3)."),
        edit("UX_MAX_DEVICE_ENDPOINTS", "2"));
    assertEquals("6", values().get("UX_MAX_DEVICE_ENDPOINTS"));
    // Recording starts here, so the first push seen is the one made during the refused edit below.
    List<Map<String, String>> pushes = pushes();
    assertEquals(List.of("Parameter Error: Wrong value, try value less than 8"), edit("USBD_HID_EPIN_ADDR", "9"));
    // Even the value pushed during the refused edit is still 1, so 9 never reached the MCU, and
    // the table and the Parameter model agree.
    assertEquals("1", pushes.get(0).get("USBD_HID_EPIN_ADDR"));
    assertEquals("1", values().get("USBD_HID_EPIN_ADDR"));
    assertEquals("1", parameter("USBD_HID_EPIN_ADDR").getCurrentValue());
  }

  @Test
  void anAddressHeldByAnotherEndpointOffersASwitch() throws Exception {
    start(U5 + "USBX.Modes=UX_Device_class_HID_FS,UX_Device_class_MSC_FS\nUSBX.USBD_MSC_EPIN_ADDR=2\nUSBX.USBD_MSC_EPOUT_ADDR=3");
    // Answering NO to the switch offer leaves all three addresses where they were.
    assertEquals(List.of("Parameter Error: The EndPoint Adress is already used by USBD_HID_EPIN_ADDR. Would you like to switch them?"),
        edit("USBD_MSC_EPIN_ADDR", "1", NO));
    assertEquals(List.of("1", "2", "3"), addresses("USBD_HID_EPIN_ADDR", "USBD_MSC_EPIN_ADDR", "USBD_MSC_EPOUT_ADDR"));
    // With YES the two swap, and the offer itself is the only dialog shown.
    assertEquals(1, edit("USBD_MSC_EPIN_ADDR", "1", YES).size());
    assertEquals(List.of("2", "1", "3"), addresses("USBD_HID_EPIN_ADDR", "USBD_MSC_EPIN_ADDR", "USBD_MSC_EPOUT_ADDR"));
  }

  @Test
  void bidirectionalPairsShareAboveVersion617AndFollowASwap() throws Exception {
    start(U5 + "USBX.Modes=UX_Device_class_HID_FS,UX_Device_class_MSC_FS\nUSBX.UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT=1\n"
        + "USBX.USBD_MSC_EPIN_ADDR=2\nUSBX.USBD_MSC_EPOUT_ADDR=3");
    // At the default version with bidirectional support, OUT may join IN on 2 without a dialog.
    assertEquals(List.of(), edit("USBD_MSC_EPOUT_ADDR", "2"));
    List<Map<String, String>> pushes = pushes();
    // Moving MSC IN onto HID's 1 and accepting the swap sends HID to 2 and pulls the shared OUT
    // along to 1.
    assertEquals(1, edit("USBD_MSC_EPIN_ADDR", "1", YES).size());
    assertEquals(List.of("2", "1", "1"), addresses("USBD_HID_EPIN_ADDR", "USBD_MSC_EPIN_ADDR", "USBD_MSC_EPOUT_ADDR"));
    // the sibling has moved already when the edited endpoint is pushed, whichever side of the swap it is on
    assertEquals(List.of("2", "1", "1"), addresses(pushes.get(0), "USBD_HID_EPIN_ADDR", "USBD_MSC_EPIN_ADDR", "USBD_MSC_EPOUT_ADDR"));
    pushes.clear();
    // Swapping from the other side: HID onto 1 moves the MSC pair to 2 together.
    assertEquals(1, edit("USBD_HID_EPIN_ADDR", "1", YES).size());
    assertEquals(List.of("1", "2", "2"), addresses(pushes.get(0), "USBD_HID_EPIN_ADDR", "USBD_MSC_EPIN_ADDR", "USBD_MSC_EPOUT_ADDR"));
    close();
    start(U5 + "USBX.Modes=UX_Device_class_HID_FS,UX_Device_class_MSC_FS\nUSBX.UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT=1\n"
        + "USBX.USBX_Version=6.1.7\nUSBX.USBD_MSC_EPIN_ADDR=2\nUSBX.USBD_MSC_EPOUT_ADDR=3");
    // At version 6.1.7 the pair may not share, so OUT onto IN's 2 raises the switch offer, and YES
    // swaps them to 3 and 2.
    assertEquals(1, edit("USBD_MSC_EPOUT_ADDR", "2", YES).size());
    assertEquals(List.of("3", "2"), addresses("USBD_MSC_EPIN_ADDR", "USBD_MSC_EPOUT_ADDR"));
  }

  @Test
  void togglingBidirectionalSupportAndRestoreDefaultRenumberFromOne() throws Exception {
    String ioc = U5 + "USBX.Modes=UX_Device_class_HID_FS,UX_Device_class_MSC_FS\nUSBX.UX_MAX_DEVICE_ENDPOINTS=8\n"
        + "USBX.USBD_HID_EPIN_ADDR=3\nUSBX.USBD_MSC_EPIN_ADDR=5\nUSBX.USBD_MSC_EPOUT_ADDR=7";
    start(ioc);
    // Turning bidirectional support on renumbers the three endpoints from 3, 5 and 7 onto 1, 2 and
    // 3.
    assertEquals(List.of(), edit("UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT", "1"));
    assertEquals("1", values().get("UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT"));
    assertEquals(Set.of("1", "2", "3"), endpoints(values()));
    close();
    start(ioc + "\nUSBX.UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT=1");
    // Restore Default is a button on the plug-in's panel; it clears the bidirectional flag, resets
    // the maximum and again leaves the endpoints on 1, 2 and 3.
    onEdt(() -> ((AbstractButton) find("Restore Default")).doClick());
    Map<String, String> values = values();
    assertEquals(List.of("0", "6"), List.of(values.get("UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT"), values.get("UX_MAX_DEVICE_ENDPOINTS")));
    assertEquals(Set.of("1", "2", "3"), endpoints(values));
  }

  @Test
  void statusLineFollowsTheStateAndTheDependencies() throws Exception {
    start(U5 + "USBX.Modes=UX_Device_class_HID_FS");
    // CDC ECM adds NetXDuo to the shared components.
    tick("Device CDC ECM FS");
    assertEquals("USBX: configured; shared components: [USB_OTG_FS, USBX_Device_Core, NetXDuo]", status());
    // A non-numeric address puts the state into configuration error.
    edit("USBD_HID_EPIN_ADDR", "x");
    assertTrue(status().startsWith("USBX: configuration error;"));
  }

  @Test
  void afterDisableThePluginReactsToEventsOnlyOnceEnabledAgain() throws Exception {
    start(U5_2M + "USBX.Modes=UX_Device_class_HID_FS,UX_Device_class_CDC_ACM_FS\n"
        + "USBX.USBD_CDCACM_EPINCMD_ADDR=2\nUSBX.USBD_CDCACM_EPIN_ADDR=3\nUSBX.USBD_CDCACM_EPOUT_ADDR=4");
    close();
    IP ip = MxSystem.getMxMcu().getIps().get(0);
    Mode ecm = ip.getModes().stream().filter(m -> m.getInternalName().equals("UX_Device_class_CDC_ECM_FS")).findFirst().get();
    // The close disabled the plug-in, so this mode change made straight on the Mcu must draw no
    // dialog. ECM also stays set, though HID's 1, CDC ACM's 3 and ECM's 3 pass DIE482's 6.
    assertEquals(List.of(), answering(() -> {
      ecm.set(true);
      MxSystem.getMxMcu().fireModeChange(ip, ecm);
    }));
    assertTrue(ecm.isSet());
    // Unset again so the enables below find only HID and CDC ACM, which fit within 6.
    ecm.set(false);
    // A second plug-in on the same IP, enabled, disabled and enabled again, must then react
    // exactly once: the next over-limit tick raises one dialog and ends unset.
    IPUIPlugin plugin = IpPluginManagement.createPlugin(ip);
    assertEquals(List.of(), answering(() -> {
      plugin.onEnable();
      plugin.onDisable();
      plugin.onEnable();
    }));
    assertEquals(List.of("Endpoint adress Error: Number of endpoints max is passed, max endpoint use is : 6"), answering(() -> {
      ecm.set(true);
      MxSystem.getMxMcu().fireModeChange(ip, ecm);
    }));
    assertFalse(ecm.isSet());
  }

  // ------------------------------------------------------------------ helpers

  /** Starts the plug-in through its main on an .ioc with these lines; returns the dialogs shown meanwhile */
  private List<String> start(String ioc) throws Exception {
    // The nanoTime suffix keeps file names apart when one test starts several projects in the same
    // folder.
    Path file = dir.resolve("project" + System.nanoTime() + ".ioc");
    Files.writeString(file, ioc);
    // Loading runs on the event thread under answering, since enabling during the load can raise
    // dialogs.
    return answering(() -> Usbx.main(new String[] {file.toString()}));
  }

  private static List<String> tick(String mode) throws Exception {
    // doClick fires the box's action listener as a user click would, so the host sets the mode,
    // enables the plug-in on the first set mode, fires the mode change and rebuilds the panel.
    return answering(() -> ((AbstractButton) find(mode)).doClick());
  }

  /** Types the value into the parameter's row, as the host's table does; dialogs get these answers in turn */
  private static List<String> edit(String parameter, String value, Integer... answers) throws Exception {
    // Writing through the model's setValueAt runs the view's verify step and refill. A missing row
    // throws AssertionError on the event thread, which invokeAndWait hands back wrapped in
    // InvocationTargetException, failing the test.
    return answering(() -> {
      JTable table = (JTable) find(null);
      for (int row = 0; row < table.getRowCount(); row++) {
        if (table.getValueAt(row, 0).equals(parameter)) {
          // The table has no row sorter, so view rows and model rows coincide and the view's row
          // indexes the model directly.
          table.getModel().setValueAt(value, row, 1);
          return;
        }
      }
      throw new AssertionError(parameter + " is not shown");
    }, answers);
  }

  /** The panel's rows, name to value */
  private static Map<String, String> values() throws Exception {
    // A TreeMap keeps the rows sorted by name; String.valueOf turns non-string cells into text and
    // a null cell into "null".
    Map<String, String> values = new TreeMap<>();
    onEdt(() -> {
      JTable table = (JTable) find(null);
      for (int row = 0; row < table.getRowCount(); row++) {
        values.put((String) table.getValueAt(row, 0), String.valueOf(table.getValueAt(row, 1)));
      }
    });
    return values;
  }

  private static List<String> addresses(String... endpoints) throws Exception {
    // Reads the table afresh; a name with no row gives null in its place.
    return addresses(values(), endpoints);
  }

  private static List<String> addresses(Map<String, String> values, String... endpoints) {
    List<String> addresses = new ArrayList<>();
    for (String endpoint : endpoints) {
      addresses.add(values.get(endpoint));
    }
    return addresses;
  }

  /** From now on, the values all parameters hold each time one is pushed to the MCU */
  private static List<Map<String, String>> pushes() {
    List<Map<String, String>> pushes = new ArrayList<>();
    // The snapshot is taken inside the event, so it shows every parameter as it stands at that
    // push, before the edit has finished.
    MxSystem.getMxSystem().addPropertyChangeListener(e -> {
      if (e.getPropertyName().equals("EventMcuSetIPParameter")) {
        Map<String, String> values = new TreeMap<>();
        // Index 0 is the USBX instance, the only IP the host creates.
        MxSystem.getMxMcu().getIps().get(0).getParameters().forEach(p -> values.put(p.getName(), p.getCurrentValue()));
        pushes.add(values);
      }
    });
    return pushes;
  }

  /** The distinct addresses of the endpoint rows */
  private static Set<String> endpoints(Map<String, String> values) {
    Set<String> addresses = new TreeSet<>();
    values.forEach((name, value) -> {
      // Only endpoint rows start with USBD_; a pair sharing one address counts once, since the
      // TreeSet drops duplicates.
      if (name.startsWith("USBD_")) {
        addresses.add(value);
      }
    });
    return addresses;
  }

  private static String status() throws Exception {
    // A one-element array carries the label text out of the lambda, which cannot assign a local.
    String[] text = new String[1];
    onEdt(() -> text[0] = ((JLabel) find("status")).getText());
    return text[0];
  }

  private static Parameter parameter(String name) {
    // Reads the Parameter model, not the table; an unknown name makes get throw
    // NoSuchElementException.
    return MxSystem.getMxMcu().getIps().get(0).getParameters().stream().filter(p -> p.getName().equals(name)).findFirst().get();
  }

  /** The main frame's table when text is null, else its button with that text or its component with that name */
  private static Component find(String text) {
    List<Component> found = new ArrayList<>();
    // Depth-first over the content pane in component order; the first match wins.
    collect(MicroXplorer.getMainFrame().getContentPane(), text, found);
    if (found.isEmpty()) {
      throw new AssertionError("not shown: " + text);
    }
    return found.get(0);
  }

  private static void collect(Container container, String text, List<Component> found) {
    for (Component c : container.getComponents()) {
      // && binds tighter than ||, so a component matches by its name, or a button by its text; a
      // null text matches any JTable instead.
      if (text == null ? c instanceof JTable : text.equals(c.getName()) || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
        found.add(c);
      }
      // Every Swing component is a Container, so the walk reaches nested panels, scroll panes and
      // the plug-in's own panel.
      if (c instanceof Container) {
        collect((Container) c, text, found);
      }
    }
  }

  private static void onEdt(Runnable action) throws Exception {
    // invokeAndWait blocks until the action has run, so callers see its effects; it must be called
    // from the test thread, since on the event thread it throws.
    SwingUtilities.invokeAndWait(action);
  }

  /**
   * Runs the action on the event thread while another thread answers each option pane it shows with
   * the next answer (OK or Yes once they run out); returns "title: message" of each pane.
   */
  private static List<String> answering(Runnable action, Integer... answers) throws Exception {
    // Filled by the answerer thread; the join below makes it complete before it is returned.
    List<String> shown = Collections.synchronizedList(new ArrayList<>());
    Deque<Integer> next = new ArrayDeque<>(List.of(answers));
    // Each pane is answered once: setValue is posted with invokeLater, so its dialog can still be
    // showing on the next 20 ms pass.
    Set<JOptionPane> answered = new HashSet<>();
    // A one-element array so the lambda can read a flag that the test thread sets.
    boolean[] done = {false};
    Thread answerer = new Thread(() -> {
      while (!done[0]) {
        for (Window window : Window.getWindows()) {
          // JOptionPane puts itself in its dialog's content pane as the only child, so component 0
          // identifies an option dialog.
          if (window instanceof JDialog && window.isShowing()
              && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
            JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
            if (answered.add(pane)) {
              shown.add(((JDialog) window).getTitle() + ": " + text(pane.getMessage()));
              // YES_OPTION and OK_OPTION are both 0, so the default also answers message panes.
              Integer answer = next.isEmpty() ? YES : next.poll();
              // The value is set on the event thread; the modal dialog's nested event loop runs
              // it, closes the dialog and returns the value to the waiting show call.
              SwingUtilities.invokeLater(() -> pane.setValue(answer));
            }
          }
        }
        try {
          Thread.sleep(20);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    answerer.start();
    try {
      // Blocks for the whole action, including every modal dialog it opens and the answers given
      // to them.
      onEdt(action);
    } finally {
      // Stop the poller and wait for it, so no later pane gets these answers and the list is
      // final.
      done[0] = true;
      answerer.join();
    }
    return shown;
  }

  private static String text(Object message) {
    // A JLabel gives its text, HTML tags included; a container gives its children's texts joined
    // in order; any other message, such as a String, gives its String.valueOf.
    if (message instanceof JLabel) {
      return ((JLabel) message).getText();
    }
    if (message instanceof Container) {
      StringBuilder text = new StringBuilder();
      for (Component c : ((Container) message).getComponents()) {
        text.append(text(c));
      }
      return text.toString();
    }
    return String.valueOf(message);
  }
}
