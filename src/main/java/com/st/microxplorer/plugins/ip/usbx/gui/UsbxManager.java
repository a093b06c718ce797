/*
 * Tracks the USBX device endpoint address parameters of one IP instance and checks them against an
 * address budget chosen from the current MCU die. The constructor picks the budget and refreshes
 * the parameter list. If the list is not empty, it runs modeChange(). modeChange() gathers the
 * addresses of each active device class into two maps, moves clashing addresses to the lowest free
 * one, and caps UX_MAX_DEVICE_ENDPOINTS. It reports problems in Swing error dialogs.
 * modeChange(Mode) is a lighter check for a single mode toggle that disables the mode when the
 * endpoint count exceeds the budget.
 */
package com.st.microxplorer.plugins.ip.usbx.gui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class UsbxManager implements UsbxConstants {

	protected IP m_clIp;
	private ParamManager m_clParameterManager;
	private String m_clIpInstanceName;
	/**
	 * Raw current value of UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT, copied by modeChange() when a
	 * device mode is active. The duplicate check reads the parameter again, so setting this field
	 * does not change how clashes are handled.
	 */
	protected String bidirectionalSupportEnabled;

	public String getBidirectionalSupportEnabled() {
		return bidirectionalSupportEnabled;
	}

	public void setBidirectionalSupportEnabled(String bidirectionalSupportEnabled) {
		this.bidirectionalSupportEnabled = bidirectionalSupportEnabled;
	}


	/**
	 * Both maps are keyed by endpoint parameter name and hold address strings; only the first map
	 * is searched for clashes. This class only adds or overwrites entries, so a class seen in an
	 * earlier call keeps its entries in later calls.
	 */
	protected Map<String,String> m_usedEndPointInOutMap=  new HashMap<String,String>();
	protected Map<String,String> m_resetEndpointMap=  new HashMap<String,String>();

	private boolean m_IsHostActivated=false;
	private boolean m_IsDeviceActivated=false;

	/**
	 * Per-die counts of endpoint addresses. The addresses handed out are 1 to count-1, so a count
	 * of 9 allows 1..8.
	 */
	int m_NbEndPointAdress_U5_2M=6;
	int m_NbEndPointAdress_U5_4M=9;
	int m_NbEndPointAdress_U5_512K=8;
	int m_NbEndPointAdress_H5=8;
	int m_NbEndPointAdress_MP13=8;
	int m_NbEndPointAdress_U0_256K=8;
	int m_NbEndPointAdress_N6=9;
	int m_NbEndPointAdress_C0_128K=8;
	int m_NbEndPointAdress_U3_1M=8;
	int m_NbEndPointAdress_WBA_2M=9;

	/**
	 * Stays 0 when the die matches no case. The reassignment loops then never run, and the limit
	 * test in modeChange reports an error for any count, even zero.
	 */
	int m_NbEndPointAdress;

	public UsbxManager(IP clIp, ParamManager clParameterManager) {
		m_clIp = clIp;
		m_clParameterManager = clParameterManager;
		// Several die strings can fall through to one shared budget.
		switch(MxSystem.getMxMcu().getDie()) {
		case "DIE482": // 	U5 2M
			m_NbEndPointAdress=m_NbEndPointAdress_U5_2M;
			break;
		case "DIE481": // 	U5 4M
		case "DIE476":
			m_NbEndPointAdress=m_NbEndPointAdress_U5_4M;
			break;
		case "DIE455": // 	U5 512K
			m_NbEndPointAdress=m_NbEndPointAdress_U5_512K;
			break;
		case "DIE484": // 	H5
		case "DIE474":
		case "DIE478":
			m_NbEndPointAdress=m_NbEndPointAdress_H5;
			break;
		case "DIE501": // 	MP13
			m_NbEndPointAdress=m_NbEndPointAdress_MP13;
			break;
		case "DIE489": // 	U0 256K
			m_NbEndPointAdress=m_NbEndPointAdress_U0_256K;
			break;
		case "DIE454": // 	U3 1M
			m_NbEndPointAdress=m_NbEndPointAdress_U3_1M;
			break;
		case "DIE493": // 	C0 128K
			m_NbEndPointAdress=m_NbEndPointAdress_C0_128K;
			break;
		case "DIE486": // 	N6
			m_NbEndPointAdress=m_NbEndPointAdress_N6;
			break;
		case "DIE4B0": // 	WBA 2M
			m_NbEndPointAdress=m_NbEndPointAdress_WBA_2M;
			break;
		}

		// Parameters are refreshed before any lookup; with an empty list no mode check runs.
		m_clParameterManager.updateIpParameters();
		if(!m_clParameterManager.getIpParameters().isEmpty()) {
			if (m_clIpInstanceName == null)
				m_clIpInstanceName = m_clIp.getInstanceName();
			modeChange();
		}
	}

	public Map<String, String> getM_usedEndPointInOutMap() {
		return m_usedEndPointInOutMap;
	}

	public void setM_usedEndPointInOutMap(Map<String, String> m_usedEndPointInOutMap) {
		this.m_usedEndPointInOutMap = m_usedEndPointInOutMap;
	}

	public Map<String, String> getM_resetEndpointMap() {
		return m_resetEndpointMap;
	}

	public void setM_resetEndpointMap(Map<String, String> m_resetEndpointMap) {
		this.m_resetEndpointMap = m_resetEndpointMap;
	}

	public void modeChange() {

		String errorMessage= "";
		// Both flags are recomputed from the set modes on each call, by substring match on their
		// user names.
		m_IsHostActivated=isHostActivated();
		m_IsDeviceActivated=isDeviceActivated();
		if (m_IsDeviceActivated==true) {
			bidirectionalSupportEnabled=getParameter("UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT").getCurrentValue();
			// The FS and HS variants of a class copy the same parameters into both maps.
			List<Mode> modeSet = m_clIp.getAllModesSet();
			for (Mode mode : modeSet) {
				switch(mode.getInternalName()) {
				case "UX_Device_class_HID_FS":
				case "UX_Device_class_HID_HS":
					m_usedEndPointInOutMap.put("USBD_HID_EPIN_ADDR", getParameter("USBD_HID_EPIN_ADDR").getCurrentValue());
					m_resetEndpointMap.put("USBD_HID_EPIN_ADDR", getParameter("USBD_HID_EPIN_ADDR").getCurrentValue());
					break;
				case "UX_Device_class_MSC_FS":
				case "UX_Device_class_MSC_HS":
					m_usedEndPointInOutMap.put("USBD_MSC_EPIN_ADDR", getParameter("USBD_MSC_EPIN_ADDR").getCurrentValue());
					m_usedEndPointInOutMap.put("USBD_MSC_EPOUT_ADDR", getParameter("USBD_MSC_EPOUT_ADDR").getCurrentValue());
					m_resetEndpointMap.put("USBD_MSC_EPIN_ADDR", getParameter("USBD_MSC_EPIN_ADDR").getCurrentValue());
					m_resetEndpointMap.put("USBD_MSC_EPOUT_ADDR", getParameter("USBD_MSC_EPOUT_ADDR").getCurrentValue());
					break;
				case "UX_Device_class_CDC_ACM_FS":
				case "UX_Device_class_CDC_ACM_HS":
					m_usedEndPointInOutMap.put("USBD_CDCACM_EPINCMD_ADDR", getParameter("USBD_CDCACM_EPINCMD_ADDR").getCurrentValue());
					m_usedEndPointInOutMap.put("USBD_CDCACM_EPIN_ADDR", getParameter("USBD_CDCACM_EPIN_ADDR").getCurrentValue());
					m_usedEndPointInOutMap.put("USBD_CDCACM_EPOUT_ADDR", getParameter("USBD_CDCACM_EPOUT_ADDR").getCurrentValue());
					m_resetEndpointMap.put("USBD_CDCACM_EPINCMD_ADDR", getParameter("USBD_CDCACM_EPINCMD_ADDR").getCurrentValue());
					m_resetEndpointMap.put("USBD_CDCACM_EPIN_ADDR", getParameter("USBD_CDCACM_EPIN_ADDR").getCurrentValue());
					m_resetEndpointMap.put("USBD_CDCACM_EPOUT_ADDR", getParameter("USBD_CDCACM_EPOUT_ADDR").getCurrentValue());
					break;
				case "UX_Device_class_CDC_ECM_FS":
				case "UX_Device_class_CDC_ECM_HS":
					m_usedEndPointInOutMap.put("USBD_CDCECM_EPINCMD_ADDR", getParameter("USBD_CDCECM_EPINCMD_ADDR").getCurrentValue());
					m_usedEndPointInOutMap.put("USBD_CDCECM_EPIN_ADDR", getParameter("USBD_CDCECM_EPIN_ADDR").getCurrentValue());
					m_usedEndPointInOutMap.put("USBD_CDCECM_EPOUT_ADDR", getParameter("USBD_CDCECM_EPOUT_ADDR").getCurrentValue());
					m_resetEndpointMap.put("USBD_CDCECM_EPINCMD_ADDR", getParameter("USBD_CDCECM_EPINCMD_ADDR").getCurrentValue());
					m_resetEndpointMap.put("USBD_CDCECM_EPIN_ADDR", getParameter("USBD_CDCECM_EPIN_ADDR").getCurrentValue());
					m_resetEndpointMap.put("USBD_CDCECM_EPOUT_ADDR", getParameter("USBD_CDCECM_EPOUT_ADDR").getCurrentValue());
					break;
				}
			}

			// With "0", any two keys holding the same address clash. The key visited second in the
			// pair moves to the lowest address from 1 to budget-1 that no key holds. With no free
			// address, nothing changes and no message is added. Updating an existing key does not
			// change the HashMap's structure, so the iteration goes on. Example: HID IN=1, MSC
			// IN=1, MSC OUT=2, budget 9; one of the first two moves to 3, after which the pairs no
			// longer clash. Only the maps change here, not the parameters.
			if(getParameter("UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT").getCurrentValue().equals("0")) {
				for(String EP:m_usedEndPointInOutMap.keySet()) {
					for(String EP1:m_usedEndPointInOutMap.keySet()){
						if(m_usedEndPointInOutMap.get(EP).equals(m_usedEndPointInOutMap.get(EP1)) && !EP.equals(EP1)) {
							for(int ADDR=1; ADDR<=(m_NbEndPointAdress-1);ADDR++) {
								if(!m_usedEndPointInOutMap.containsValue(String.valueOf(ADDR))) {
									errorMessage=errorMessage+"\n- The value of the parameter "+EP1+" is already used by "+EP+". Its value will be changed to: "+ADDR+".";
									m_usedEndPointInOutMap.put(EP1,String.valueOf(ADDR));	
									m_resetEndpointMap.put(EP1,String.valueOf(ADDR));
									break;
								}
							}
						}
					}
				}
			}else {
				// With bidirectional support, the IN and OUT addresses of the same MSC, CDC ACM or
				// CDC ECM class may share a value. Every other clash is resolved as above.
				for(String EP:m_usedEndPointInOutMap.keySet()) {
					for(String EP1:m_usedEndPointInOutMap.keySet()){
						if(m_usedEndPointInOutMap.get(EP).equals(m_usedEndPointInOutMap.get(EP1)) && !EP.equals(EP1)) {
							if((EP.equals("USBD_MSC_EPIN_ADDR") && EP1.equals("USBD_MSC_EPOUT_ADDR"))||
									(EP.equals("USBD_MSC_EPOUT_ADDR") && EP1.equals("USBD_MSC_EPIN_ADDR"))||
									(EP.equals("USBD_CDCACM_EPIN_ADDR") && EP1.equals("USBD_CDCACM_EPOUT_ADDR"))||
									(EP.equals("USBD_CDCACM_EPOUT_ADDR") && EP1.equals("USBD_CDCACM_EPIN_ADDR"))||
									(EP.equals("USBD_CDCECM_EPIN_ADDR") && EP1.equals("USBD_CDCECM_EPOUT_ADDR"))||
									(EP.equals("USBD_CDCECM_EPOUT_ADDR") && EP1.equals("USBD_CDCECM_EPIN_ADDR"))
									) {
								// error not occuring for bidirectional endpoint
							}else {
								for(int ADDR=1; ADDR<=(m_NbEndPointAdress-1);ADDR++) {
									if(!m_usedEndPointInOutMap.containsValue(String.valueOf(ADDR))) {
										errorMessage=errorMessage+"\n- The value of the parameter "+EP1+" is already used by "+EP+". Its value will be changed to: "+ADDR+".";
										m_usedEndPointInOutMap.put(EP1,String.valueOf(ADDR));	
										m_resetEndpointMap.put(EP1,String.valueOf(ADDR));
										break;
									}
								}
							}
						}
					}
				}	
			}

			// Integer.valueOf throws NumberFormatException if the current value is not a decimal
			// integer. The count comes from the parameters, not the maps, so the reassignments
			// above do not change it.
			if(Integer.valueOf( getParameter("UX_MAX_DEVICE_ENDPOINTS").getCurrentValue()) < getNumberOfEndPoints()) {
				errorMessage=errorMessage+"\n\n- The value of UX_MAX_DEVICE_ENDPOINTS "
						+ "can't be less then number of Endpoints used."
						+ " (used endpoints: "+getNumberOfEndPoints()+"). "
						+ "It will be set to "+getParameter("UX_MAX_DEVICE_ENDPOINTS").getDefaultValue()+".";
				getParameter("UX_MAX_DEVICE_ENDPOINTS").setCurrentValue(getParameter("UX_MAX_DEVICE_ENDPOINTS").getDefaultValue());
			}

			// All messages gathered above go into one dialog with no parent window.
			if(!errorMessage.equals("")) {
				JOptionPane.showMessageDialog(null,"ERRORS:\n"+ errorMessage, "MIDDLEWARE:USBX:Endpoint adress Error", JOptionPane.ERROR_MESSAGE);
			}
			// Only warns and changes nothing. Example: budget 8 allows 7 endpoints, and CDC ACM
			// (3) + CDC ECM (3) + MSC with separate addresses (2) gives 8.
			if( getNumberOfEndPoints() > m_NbEndPointAdress-1) {
				String sErrorSentence = "Number of endpoints max is passed, max endpoint use is : "+m_NbEndPointAdress;
				JOptionPane.showMessageDialog(null, sErrorSentence,
						"Endpoint address Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}

	}

	/**
	 * Used when a single mode changes. It skips the clash handling and undoes the change by
	 * disabling the mode when the count goes over the budget.
	 */
	public void modeChange(Mode mode) {
		m_IsHostActivated=isHostActivated();
		m_IsDeviceActivated=isDeviceActivated();

		if (m_IsDeviceActivated==true) {
			if( getNumberOfEndPoints() > m_NbEndPointAdress-1) {
				String sErrorSentence = "Number of endpoints max is passed, max endpoint use is : "+m_NbEndPointAdress;
				JOptionPane.showMessageDialog(null, sErrorSentence,
						"Endpoint adress Error",
						JOptionPane.ERROR_MESSAGE);
				restorePreviousmode(mode);
			}
		}
	}


	/**
	 * Linear search that stops at the first name match and returns null if none matches. Callers
	 * in this class call methods on the result directly, so a missing name throws
	 * NullPointerException.
	 */
	public Parameter getParameter(String sParameterName) {
		Parameter clParam = null;

		List<Parameter> clParamList = m_clParameterManager.getIpParameters();
		for (int iIndex = 0; iIndex < clParamList.size() && clParam == null; iIndex++) {
			if (clParamList.get(iIndex).getName().equals(sParameterName)) {
				clParam = clParamList.get(iIndex);
			}
		}
		return clParam;
	}

	/**
	 * True only for the nine endpoint address names that modeChange() collects.
	 */
	protected boolean isEndPoint(Parameter parameter) {
		boolean result = false;
		switch (parameter.getName()) {
		case "USBD_HID_EPIN_ADDR":
		case "USBD_MSC_EPIN_ADDR":
		case "USBD_MSC_EPOUT_ADDR":
		case "USBD_CDCACM_EPINCMD_ADDR":
		case "USBD_CDCACM_EPIN_ADDR":
		case "USBD_CDCACM_EPOUT_ADDR":
		case "USBD_CDCECM_EPINCMD_ADDR":
		case "USBD_CDCECM_EPIN_ADDR":
		case "USBD_CDCECM_EPOUT_ADDR":
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Returns on the first mode whose user name contains the substring; the device check below
	 * works the same way.
	 */
	private boolean isHostActivated() {
		List<Mode> modeSet = m_clIp.getAllModesSet();
		for(Mode mode : modeSet) {
			if (mode.getUserName().contains("Host")) {
				return true;
			}
		}
		return false;
	}

	private boolean isDeviceActivated() {
		List<Mode> modeSet = m_clIp.getAllModesSet();
		for(Mode mode : modeSet) {
			if (mode.getUserName().contains("Device")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts from the set modes and the current parameter values, by substring of the internal
	 * name, so FS and HS variants both count. If both are set, the class is counted twice. An IN
	 * and OUT sharing one address count as one, e.g. MSC with 1 and 1 gives 1 and with 1 and 2
	 * gives 2. CDC classes add one for the command endpoint.
	 */
	public int getNumberOfEndPoints() {
		int numberOfEndPointsActivated=0;
		List<Mode> modeSet = m_clIp.getAllModesSet();
		for(Mode mode : modeSet) {
			if (mode.getInternalName().contains("UX_Device_class_HID")) {
				numberOfEndPointsActivated=numberOfEndPointsActivated+1;
			}
			if (mode.getInternalName().contains("UX_Device_class_MSC")) {
				if(getParameter("USBD_MSC_EPIN_ADDR").getCurrentValue().equals(getParameter("USBD_MSC_EPOUT_ADDR").getCurrentValue())) {
					numberOfEndPointsActivated=numberOfEndPointsActivated+1;
				}else {
					numberOfEndPointsActivated=numberOfEndPointsActivated+2;
				}
			}
			if (mode.getInternalName().contains("UX_Device_class_CDC_ACM")) {
				if(getParameter("USBD_CDCACM_EPIN_ADDR").getCurrentValue().equals(getParameter("USBD_CDCACM_EPOUT_ADDR").getCurrentValue())) {
					numberOfEndPointsActivated=numberOfEndPointsActivated+2;
				}else {
					numberOfEndPointsActivated=numberOfEndPointsActivated+3;
				}
			}
			if (mode.getInternalName().contains("UX_Device_class_CDC_ECM")) {
				if(getParameter("USBD_CDCECM_EPIN_ADDR").getCurrentValue().equals(getParameter("USBD_CDCECM_EPOUT_ADDR").getCurrentValue())) {
					numberOfEndPointsActivated=numberOfEndPointsActivated+2;
				}else {
					numberOfEndPointsActivated=numberOfEndPointsActivated+3;
				}
			}
		}
		return numberOfEndPointsActivated;
	}
	/**
	 * The previous state is restored only by disabling the given mode.
	 */
	private void restorePreviousmode(Mode mode) {
		mode.disable();	
	}
}
