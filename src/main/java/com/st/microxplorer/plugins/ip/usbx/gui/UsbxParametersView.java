/*
 * Configures USBX parameters in a parameter view and keeps device endpoint addresses consistent.
 * Before properties are populated, doSpecificStaffOnPropertiesBeforePopulating does three things:
 * it drops the addresses of endpoints no longer listed, gives each unassigned endpoint group the
 * lowest free addresses from 1 up to m_NbEndPointAdress-1, and writes the map into the properties
 * and the manager's parameters. When a field is edited, verifyFieldAction does the following. It
 * checks UX_MAX_DEVICE_ENDPOINTS against the number of used endpoints and bounds the chosen
 * address. On a clash with another endpoint it asks whether to swap the two addresses. The address
 * map lives in the UsbxManager: each method reads it through the getter, edits it and usually
 * hands it back through the setter.
 */
package com.st.microxplorer.plugins.ip.usbx.gui;

import com.st.components.swing.GuiUtils;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParameterProperty;
import com.st.microxplorer.util.MXGuiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Methods that use usedEndPointInOutMap reload it from the UsbxManager before reading it, so these
 * fields act as working references. The manager's getters and setters carry the state from one
 * call to the next.
 */
public class UsbxParametersView extends IpParametersView implements UsbxConstants {

    /** Logger */
    static final Logger log = LogManager.getLogger(UsbxParametersView.class.getName());
    
    // ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
    // ------------------------------------------------------------------------ //
    // ATTRIBUTE ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
    // ------------------------------------------------------------------------ //
    
	private static final long serialVersionUID = -8484660612570171869L;
    
    /** EndPoints Adress Map */
    private Map<String, String> usedEndPointInOutMap = new HashMap<String, String>();
    /** EndPoints Reset Address Map */
    private Map<String,String> resetEndpointMap = new HashMap<>();
        
    /**
     * Reference to the widget / features manager to get access to it
     */
    private UsbxManager m_clUsbXManager;
    
    /**
     * The Parameters Manager
     */
    private ParamManager m_clParameterManager;
    
    /**
     * Lock flag, set once a checked parameter has been updated
     */
    private boolean m_bLock = false;
    
    /** 
     * Names of the endpoint parameters found in the property list
     */
	List<String> usedEPParam;
    
    // ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
    // ------------------------------------------------------------------------ //
    // CONSTRUCTOR |||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
    // ------------------------------------------------------------------------ //
    
    /**
     * Constructor
     */
    public UsbxParametersView(ParamManager clParameterManager, UsbxManager clUsbXManager) {
        // Call the super builder
        super(clParameterManager);
        // Set the manager in parameter
        m_clParameterManager = clParameterManager;
        // Link the feature manager if only the parameters are not empty
        if(!m_clParameterManager.getIpParameters().isEmpty()) {
            // When the parameter manager holds no IP parameters, m_clUsbXManager stays null. The
            // endpoint-handling methods below all call it, so they need a view built with a
            // non-empty parameter list.
            m_clUsbXManager       = clUsbXManager;
        }
    }
    
    // ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
    // ------------------------------------------------------------------------ //
    // METHODS |||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
    // ------------------------------------------------------------------------ //
    
    
    /**
     * Creates a new view on the same managers
     */
	@Override
	public IpParametersView clone() {
        // The new view shares both manager objects with this one, so endpoint maps and parameters
        // edited through either view are the same state. A null UsbxManager is passed on as it is.
        return new UsbxParametersView(m_clParameterManager, m_clUsbXManager);
    }
    
    
    /**
     * Restores the default values and renumbers the used endpoint addresses from 1
     */
    @Override
	public boolean restoreDefaultValues() {
		// The superclass restores the generic defaults first. The loop below then only touches the
		// endpoint address map, not the parameters' current values.
		super.restoreDefaultValues();
    	
        usedEndPointInOutMap = m_clUsbXManager.getM_usedEndPointInOutMap();       
        int i = 1;
        
        // Values are rewritten in the map the getter returns, in that map's iteration order.
        // Example: three endpoints mapped to 2, 2 and 5 become 1, 2 and 3, so afterwards no two
        // endpoints share an address. Only existing keys are written, so changing values while
        // walking the key set is allowed.
        for(String endpointAdress : usedEndPointInOutMap.keySet()) {
        	usedEndPointInOutMap.put(endpointAdress, String.valueOf(i));
            i++;
        }  
		// Always reports success, whatever the superclass call returned.
		return true;
	}
    
    
    // ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
    // ------------------------------------------------------------------------ //
    // PROCESSING METHODS ||||||||||||||||||||||||||||||||||||||||||||||||||||||||
    // ------------------------------------------------------------------------ //
    
    @Override
    public void apply() {
        // Call the super method
        super.apply();
    }
    
	/**
	 * Nothing is persisted here; the call always reports success.
	 */
	public boolean save() {
        return true;
    }
    
    // ----------------------------------------------------------------- //
    //      Field Verification
    // ----------------------------------------------------------------- //
    
    @Override
    public void verifyFieldAction(ParameterProperty clParameterProperty) {
    	   
    	// USBX version with the dots removed, e.g. "6.1.7" -> "617"
    	String usbxVersionValue = m_clUsbXManager.getParameter("USBX_Version").getCurrentValue();
    	// The split takes a regular expression, so the dot is escaped. The joined result is later
    	// parsed with Integer.valueOf, so the version text must hold only digits and dots.
    	String[] parts = usbxVersionValue.split("\\.");
    	String version = String.join("",parts);
    	
		// Reloaded so the checks below see the addresses as the manager now holds them.
		usedEndPointInOutMap = m_clUsbXManager.getM_usedEndPointInOutMap();        
        int deviceEndpoint =0;
        int iRet;
        
       // Any edit of the bidirectional flag renumbers every mapped endpoint to distinct addresses
       // from 1. Pairs that shared an address while sharing was allowed are separated again before
       // this edit is checked.
       if(clParameterProperty.getCorrespondingParameter().getName().equals("UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT")) {
    	   this.restoreDefaultValues();
       }
       
    	  try {
               // deviceEndpoint stays 0 for non-integer parameters, empty values and text that
               // does not parse. A 0 passes the address bound test below, and in the maximum check
               // it counts as fewer than any number of used endpoints.
               if(clParameterProperty.getCorrespondingParameter().getType().toLowerCase().equals("integer") && !clParameterProperty.getValue().equals("")){
            	   deviceEndpoint = Integer.valueOf(clParameterProperty.getValue().toString());   
               }
           } catch(NumberFormatException nfe) {
           }
           
        
    	   // currentValue is the address this endpoint held before the edit, taken from the map,
    	   // and is null when it has no entry yet. A swap hands it to the other endpoint, and a
    	   // refusal restores it.
    	   String currentValue = usedEndPointInOutMap.get(clParameterProperty.getName()); 
       	   String EndPointAdressSelected = clParameterProperty.getValue().toString(); 
       	   String sErrorSentence = "The EndPoint Adress is already used by ";
    	Parameter clSourceParameter = clParameterProperty.getCorrespondingParameter();
                 
        
    	 /**
	      * Check that the max endpoints value isn't less than the number of used endpoints.
	      */
	    	if(clParameterProperty.getName().equals("UX_MAX_DEVICE_ENDPOINTS") && (m_clUsbXManager.getNumberOfEndPoints() > deviceEndpoint)) { 
	    		
	    		// Example: with 5 endpoints in use, entering 4 shows this error and puts the field
	    		// back to the parameter's stored value, so only values of 5 or more are kept.
	    		JOptionPane.showMessageDialog(null,"Wrong value, can't be less then number of Endpoints used. (used endpoints: "+ m_clUsbXManager.getNumberOfEndPoints() + ").","Parameter Error", JOptionPane.ERROR_MESSAGE);
	    		clParameterProperty.setValue(m_clUsbXManager.getParameter("UX_MAX_DEVICE_ENDPOINTS").getCurrentValue());
	    		
	    	}
        	
	   
	   
        // Only parameters the manager classifies as endpoints go through the address checks. All
        // others skip straight to the generic handling after this block.
        if (m_clUsbXManager.isEndPoint(clParameterProperty.getCorrespondingParameter())) {
        	
        	
        	 /**
  	      * Check that the selected endpoint address isn't higher than the number of endpoint addresses minus one.
  	      */
	        if (deviceEndpoint <= (m_clUsbXManager.m_NbEndPointAdress-1)) {
	        	
	        	
		        // The loop walks a copy of the keys, so puts into the map during the loop do not
		        // touch the key set being walked. That includes a first entry for the edited
		        // endpoint.
		        for (String EP : new ArrayList<String>(usedEndPointInOutMap.keySet())) {  
		        	// Versions up to 617 once the dots are removed take this branch, where any
		        	// shared address is a clash. "6.2.0" gives 620 and takes the branch that lets
		        	// in/out pairs share an address. The version is parsed again on every pass.
		        	if (Integer.valueOf(version) <= 617) {
			        	// A clash is another endpoint whose mapped address equals the new value,
			        	// compared as text. The edited endpoint's own entry is skipped, so
			        	// re-entering its current address is no clash.
			        	if (clParameterProperty.getValue().equals(usedEndPointInOutMap.get(EP)) && !clParameterProperty.getName().equals(EP)) {
			        		  iRet = GuiUtils.showOptionDialog(null, sErrorSentence+EP+". Would you like to switch them?", "Parameter Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, MXGuiUtils.getApplicationIcon());
				        	 

				        	   // YES swaps the two addresses. Example: HID IN at 1 is set to 3
				        	   // while CDC IN holds 3. HID IN gets 3, and CDC IN gets 1 in the map
				        	   // and in its parameter. The edited property already holds the new
				        	   // value.
				        	   if (iRet == JOptionPane.YES_OPTION) {
				        		   
				        		   usedEndPointInOutMap.put(clParameterProperty.getName(), EndPointAdressSelected);
				        		   usedEndPointInOutMap.put(EP, currentValue);
				        		   m_clUsbXManager.getParameter(EP).setCurrentValue(currentValue);
				        		   m_clUsbXManager.setM_usedEndPointInOutMap(usedEndPointInOutMap);   
				        		   break;
				        	   }     

				        	   else if (iRet == JOptionPane.NO_OPTION){
				        		   // NO undoes the edit in the property, the parameter and the
				        		   // map. This includes map entries written on earlier
				        		   // non-clashing passes of this loop.
				        		   clParameterProperty.setValue(currentValue);
								   m_clUsbXManager.getParameter(clParameterProperty.getName()).setCurrentValue(currentValue);
								   usedEndPointInOutMap.put(clParameterProperty.getName(), currentValue);
				        	   }
				        	   // A closed dialog matches neither answer. The scan still ends,
				        	   // leaving the property at the typed value and the map as earlier
				        	   // passes left it.
				        	   break;
			        	}
			        	else {
					        // Each non-clashing key rewrites the edited endpoint's entry and
					        // pushes the map, so a loop with no clash records the new address. A
					        // clash found on a later pass can still undo it.
					        usedEndPointInOutMap.put(clParameterProperty.getName(), EndPointAdressSelected);
					        m_clUsbXManager.setM_usedEndPointInOutMap(usedEndPointInOutMap);
			        			}
		        		}
			        
			        else {
			        		 
			        		 /**
			    	    	  * Check If the Selected EndPoint Address is already used.
			    	    	  * Suggest to switch between the endpoint addresses. 
			    	    	  * The in/out endpoints of MSC, CDC ACM and CDC ECM may share an address
			    	    	  * when bidirectional endpoints are supported.
			    	    	  */
			        	 if (clParameterProperty.getValue().equals(usedEndPointInOutMap.get(EP)) && !clParameterProperty.getName().equals(EP)) {
			        		  // Sharing is allowed only between the in and out endpoints of the
			        		  // same MSC, CDC ACM or CDC ECM class, and only while
			        		  // UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT is "1". In that case the
			        		  // address is recorded and the scan goes on, looking for clashes with
			        		  // other endpoints.
			        		  if  (((clParameterProperty.getName().equals("USBD_MSC_EPIN_ADDR") && EP.equals("USBD_MSC_EPOUT_ADDR")) 
			        			   || (clParameterProperty.getName().equals("USBD_MSC_EPOUT_ADDR") && EP.equals("USBD_MSC_EPIN_ADDR"))
			        			   || (clParameterProperty.getName().equals("USBD_CDCACM_EPIN_ADDR") && EP.equals("USBD_CDCACM_EPOUT_ADDR"))
			        			   || (clParameterProperty.getName().equals("USBD_CDCACM_EPOUT_ADDR") && EP.equals("USBD_CDCACM_EPIN_ADDR"))
			        			   || (clParameterProperty.getName().equals("USBD_CDCECM_EPIN_ADDR") && EP.equals("USBD_CDCECM_EPOUT_ADDR"))
			        			   || (clParameterProperty.getName().equals("USBD_CDCECM_EPOUT_ADDR") && EP.equals("USBD_CDCECM_EPIN_ADDR")))
			        			   && m_clUsbXManager.getParameter("UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT").getCurrentValue().equals("1")){
			        			  
			        			   usedEndPointInOutMap.put(clParameterProperty.getName(), EndPointAdressSelected);
							   	   m_clUsbXManager.setM_usedEndPointInOutMap(usedEndPointInOutMap);
			        			   continue;
			        		 }
			        			 // Any other clash, or a paired clash with bidirectional support
			        			 // off, asks whether to swap.
			        			 iRet = GuiUtils.showOptionDialog (null,sErrorSentence+EP+". Would you like to switch them?", "Parameter Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, MXGuiUtils.getApplicationIcon());
					
			
								   if (iRet == JOptionPane.YES_OPTION) {

									   usedEndPointInOutMap.put(clParameterProperty.getName(), EndPointAdressSelected);
									   usedEndPointInOutMap.put(EP, currentValue);
									   
									   // If the edited endpoint shared its old address with its
									   // partner, the partner's parameter still holds currentValue
									   // and moves to the new address too, so the pair stays
									   // together. Example: MSC IN and OUT are both at 2, and MSC
									   // IN is set to 3, held by HID. IN and OUT go to 3 and HID
									   // goes to 2.
									   switch (clParameterProperty.getName()) {
							        			case "USBD_MSC_EPIN_ADDR":   
							        				if(m_clUsbXManager.getParameter("USBD_MSC_EPOUT_ADDR").getCurrentValue().equals(currentValue)){
							        					m_clUsbXManager.getParameter("USBD_MSC_EPOUT_ADDR").setCurrentValue(usedEndPointInOutMap.get("USBD_MSC_EPIN_ADDR"));
							        				    usedEndPointInOutMap.put("USBD_MSC_EPOUT_ADDR", usedEndPointInOutMap.get("USBD_MSC_EPIN_ADDR"));
							        				}
							        				break;
							        				
							        			case "USBD_MSC_EPOUT_ADDR": 
							        				if(m_clUsbXManager.getParameter("USBD_MSC_EPIN_ADDR").getCurrentValue().equals(currentValue)){
							        					m_clUsbXManager.getParameter("USBD_MSC_EPIN_ADDR").setCurrentValue(usedEndPointInOutMap.get("USBD_MSC_EPOUT_ADDR"));
							        				    usedEndPointInOutMap.put("USBD_MSC_EPIN_ADDR", usedEndPointInOutMap.get("USBD_MSC_EPOUT_ADDR"));
							        				}
							        				break;
							        				
							        			case "USBD_CDCACM_EPIN_ADDR":   
							        				if(m_clUsbXManager.getParameter("USBD_CDCACM_EPOUT_ADDR").getCurrentValue().equals(currentValue)){
							        					m_clUsbXManager.getParameter("USBD_CDCACM_EPOUT_ADDR").setCurrentValue(usedEndPointInOutMap.get("USBD_CDCACM_EPIN_ADDR"));
							        				    usedEndPointInOutMap.put("USBD_CDCACM_EPOUT_ADDR", usedEndPointInOutMap.get("USBD_CDCACM_EPIN_ADDR"));
							        				}
							        				break;
							        			case "USBD_CDCACM_EPOUT_ADDR": 
							        				if(m_clUsbXManager.getParameter("USBD_CDCACM_EPIN_ADDR").getCurrentValue().equals(currentValue)){
							        					m_clUsbXManager.getParameter("USBD_CDCACM_EPIN_ADDR").setCurrentValue(usedEndPointInOutMap.get("USBD_CDCACM_EPOUT_ADDR"));
							        				    usedEndPointInOutMap.put("USBD_CDCACM_EPIN_ADDR", usedEndPointInOutMap.get("USBD_CDCACM_EPOUT_ADDR"));
							        				}
							        				break;
							        			case "USBD_CDCECM_EPIN_ADDR":   
							        				if(m_clUsbXManager.getParameter("USBD_CDCECM_EPOUT_ADDR").getCurrentValue().equals(currentValue)){
							        					m_clUsbXManager.getParameter("USBD_CDCECM_EPOUT_ADDR").setCurrentValue(usedEndPointInOutMap.get("USBD_CDCECM_EPIN_ADDR"));
							        				    usedEndPointInOutMap.put("USBD_CDCECM_EPOUT_ADDR", usedEndPointInOutMap.get("USBD_CDCECM_EPIN_ADDR"));
							        				}
							        				break;
							        			case "USBD_CDCECM_EPOUT_ADDR": 
							        				if(m_clUsbXManager.getParameter("USBD_CDCECM_EPIN_ADDR").getCurrentValue().equals(currentValue)){
							        					m_clUsbXManager.getParameter("USBD_CDCECM_EPIN_ADDR").setCurrentValue(usedEndPointInOutMap.get("USBD_CDCECM_EPOUT_ADDR"));
							        				    usedEndPointInOutMap.put("USBD_CDCECM_EPIN_ADDR", usedEndPointInOutMap.get("USBD_CDCECM_EPOUT_ADDR"));
							        				}
							        				break;
									   }
							        	// Likewise, if the displaced endpoint shared the new
							        	// address with its partner, that partner follows it to
							        	// currentValue. Example: HID at 5 is set to 3, where CDC
							        	// ACM IN and OUT both sit at 3 and IN is found first. IN
							        	// and OUT both move to 5.
							        	switch (EP) {
							        		case "USBD_MSC_EPIN_ADDR":   
							        			if(m_clUsbXManager.getParameter("USBD_MSC_EPOUT_ADDR").getCurrentValue().equals(clParameterProperty.getValue())){
							        				m_clUsbXManager.getParameter("USBD_MSC_EPOUT_ADDR").setCurrentValue(usedEndPointInOutMap.get("USBD_MSC_EPIN_ADDR"));
							        				usedEndPointInOutMap.put("USBD_MSC_EPOUT_ADDR", usedEndPointInOutMap.get("USBD_MSC_EPIN_ADDR"));
							        			}
							        			break;
							        			
							        		case "USBD_MSC_EPOUT_ADDR":  
							        			if(m_clUsbXManager.getParameter("USBD_MSC_EPIN_ADDR").getCurrentValue().equals(clParameterProperty.getValue())){
							        				m_clUsbXManager.getParameter("USBD_MSC_EPIN_ADDR").setCurrentValue(usedEndPointInOutMap.get("USBD_MSC_EPOUT_ADDR"));
							        				usedEndPointInOutMap.put("USBD_MSC_EPIN_ADDR", usedEndPointInOutMap.get("USBD_MSC_EPOUT_ADDR"));
							        			}
							        			break;
							        			
							        		case "USBD_CDCACM_EPIN_ADDR":   
							        			if(m_clUsbXManager.getParameter("USBD_CDCACM_EPOUT_ADDR").getCurrentValue().equals(clParameterProperty.getValue())){
							        				m_clUsbXManager.getParameter("USBD_CDCACM_EPOUT_ADDR").setCurrentValue(usedEndPointInOutMap.get("USBD_CDCACM_EPIN_ADDR"));
							        				usedEndPointInOutMap.put("USBD_CDCACM_EPOUT_ADDR", usedEndPointInOutMap.get("USBD_CDCACM_EPIN_ADDR"));
							        			}
							        			break;
							        			
							        		case "USBD_CDCACM_EPOUT_ADDR":   
							        			if(m_clUsbXManager.getParameter("USBD_CDCACM_EPIN_ADDR").getCurrentValue().equals(clParameterProperty.getValue())){
							        				m_clUsbXManager.getParameter("USBD_CDCACM_EPIN_ADDR").setCurrentValue(usedEndPointInOutMap.get("USBD_CDCACM_EPOUT_ADDR"));
							        				usedEndPointInOutMap.put("USBD_CDCACM_EPIN_ADDR", usedEndPointInOutMap.get("USBD_CDCACM_EPOUT_ADDR"));
							        			}
							        			break;
							        			
							        		case "USBD_CDCECM_EPIN_ADDR":   
							        			if(m_clUsbXManager.getParameter("USBD_CDCECM_EPOUT_ADDR").getCurrentValue().equals(clParameterProperty.getValue())){
							        				m_clUsbXManager.getParameter("USBD_CDCECM_EPOUT_ADDR").setCurrentValue(usedEndPointInOutMap.get("USBD_CDCECM_EPIN_ADDR"));
							        				usedEndPointInOutMap.put("USBD_CDCECM_EPOUT_ADDR", usedEndPointInOutMap.get("USBD_CDCECM_EPIN_ADDR"));
							        			}
							        			break;
							        			
							        		case "USBD_CDCECM_EPOUT_ADDR":   
							        			if(m_clUsbXManager.getParameter("USBD_CDCECM_EPIN_ADDR").getCurrentValue().equals(clParameterProperty.getValue())){
							        				m_clUsbXManager.getParameter("USBD_CDCECM_EPIN_ADDR").setCurrentValue(usedEndPointInOutMap.get("USBD_CDCECM_EPOUT_ADDR"));
							        				usedEndPointInOutMap.put("USBD_CDCECM_EPIN_ADDR", usedEndPointInOutMap.get("USBD_CDCECM_EPOUT_ADDR"));
							        			}
							        			break;
									   }
									   
									   // The displaced endpoint's own parameter is set last and
									   // the map is pushed. The scan stops after one swap.
									   m_clUsbXManager.getParameter(EP).setCurrentValue(currentValue);
									   m_clUsbXManager.setM_usedEndPointInOutMap(usedEndPointInOutMap);
									   break;
							   	   }     

								   else if (iRet == JOptionPane.NO_OPTION){
									   // On NO, the edited endpoint goes back to its previous
									   // address, in the property, in the manager's parameter and
									   // in the map, which earlier passes may have changed.
									   clParameterProperty.setValue(currentValue);
									   m_clUsbXManager.getParameter(clParameterProperty.getName()).setCurrentValue(currentValue);
									   usedEndPointInOutMap.put(clParameterProperty.getName(), currentValue);
								   }
								   break;
			        		}
					        
					        else {
					        		 
					        		 // Same recording as in the legacy branch: each non-clashing
					        		 // key writes the new address and pushes the map.
					        		 usedEndPointInOutMap.put(clParameterProperty.getName(), EndPointAdressSelected);
								   	 m_clUsbXManager.setM_usedEndPointInOutMap(usedEndPointInOutMap);
					        	 }
					      }
	        	   }
	           }
	        else {
	        	// The message shows m_NbEndPointAdress-1, which is itself still an accepted value.
	        	// The property and the parameter are reset to the previous address from the map.
	        	JOptionPane.showMessageDialog(null,"Wrong value, try value less than " +(m_clUsbXManager.m_NbEndPointAdress-1),"Parameter Error", JOptionPane.ERROR_MESSAGE);
	        	clParameterProperty.setValue(currentValue);
	        	clParameterProperty.getCorrespondingParameter().setCurrentValue(currentValue);
	        	m_clUsbXManager.setM_usedEndPointInOutMap(usedEndPointInOutMap);
        	   }
	            
	    }
        
        // The superclass check runs after the endpoint handling, so it sees any value this method
        // has put back.
        super.verifyFieldAction(clParameterProperty);
        
        // Parameters without a check stop here. The rest are stored into the parameter manager and
        // set the lock flag.
        if (!clSourceParameter.getHasCheck()) return;
        
        paramManager.setParameter(clParameterProperty.getCorrespondingParameter());
        
        m_bLock = true;
    }
    
    

    /**
     * Brings the endpoint maps in line with the given property list. It frees the addresses of
     * endpoints no longer listed, assigns addresses to newly listed groups, then writes every
     * mapped address into the matching property, the manager's parameter and the parameter
     * manager.
     */
    protected void doSpecificStaffOnPropertiesBeforePopulating(List<ParameterProperty> clParamPropertyList) {
    	
    	// usedEPParam is rebuilt on each call and holds only the endpoint names present in this
    	// list.
    	usedEPParam = new ArrayList<String>();
    	int counter = 0;
    	
    	for (ParameterProperty paramProp : clParamPropertyList){ 
    		if (m_clUsbXManager.isEndPoint(paramProp.getCorrespondingParameter())) {
    				usedEPParam.add(paramProp.getName());
    		}
    	}
    	
    	
        usedEndPointInOutMap = m_clUsbXManager.getM_usedEndPointInOutMap();
        resetEndpointMap = m_clUsbXManager.getM_resetEndpointMap();
    	
    	// Drop the endpoints whose parameters are no longer listed
    	for(String EPParameter : ParametersEndPointsList) {
    		   	
    		// An endpoint from the endpoint name list that is mapped but absent from this property
    		// list loses its entry in both maps. This frees its address for the assignments below.
    		if(usedEndPointInOutMap.keySet().contains(EPParameter) && !usedEPParam.contains(EPParameter)) {
    			usedEndPointInOutMap.remove(EPParameter);
    			resetEndpointMap.remove(EPParameter);
    		}
    	}
    	 
    	// Give the first free addresses to the endpoints not yet assigned
    	for(ParameterProperty paramProp : clParamPropertyList) {
    		// A group is assigned only when its first endpoint has no entry, so addresses kept
    		// from earlier calls or from user swaps survive.
    		switch (paramProp.getName()) {
	        case "USBD_HID_EPIN_ADDR":
	        	if (!usedEndPointInOutMap.containsKey("USBD_HID_EPIN_ADDR")) {
	        		
	        		// Addresses are tried from 1 up to m_NbEndPointAdress-1, and an address counts
	        		// as free when no endpoint maps to it, so 0 is never handed out. Example: with
	        		// m_NbEndPointAdress 6 and addresses 1 and 2 taken, HID IN gets 3. If none is
	        		// free, the endpoint stays unmapped.
	        		for (int EndPointPossibleADDR = 1;EndPointPossibleADDR <= (m_clUsbXManager.m_NbEndPointAdress-1) ;EndPointPossibleADDR++) { 
       				 	if (!usedEndPointInOutMap.containsValue(String.valueOf(EndPointPossibleADDR))) {
       				 		usedEndPointInOutMap.put("USBD_HID_EPIN_ADDR", String.valueOf(EndPointPossibleADDR));
       				 		// resetEndpointMap gets the address only here, at assignment time.
       				 		// Swaps in verifyFieldAction change only usedEndPointInOutMap, so
       				 		// resetEndpointMap keeps each endpoint's first assigned address.
       				 		resetEndpointMap.put("USBD_HID_EPIN_ADDR", String.valueOf(EndPointPossibleADDR));
       				 		break;
       				 	}
	        		}
       			 
	        		}
	        	break;
	        case "USBD_MSC_EPIN_ADDR":
	        	counter = 0;
	        	if (!usedEndPointInOutMap.containsKey("USBD_MSC_EPIN_ADDR")) {

	        		// counter picks which endpoint of the group gets the next free address. Each
	        		// endpoint is in the map before the next address is tested, so the group takes
	        		// distinct addresses. Example: with 1 and 3 taken, MSC IN gets 2 and OUT gets
	        		// 4. Only MSC IN's entry is tested, so an existing OUT entry is replaced.
	        		for (int EndPointPossibleADDR = 1;EndPointPossibleADDR <= (m_clUsbXManager.m_NbEndPointAdress-1) ;EndPointPossibleADDR++) {
	        			if (!usedEndPointInOutMap.containsValue(String.valueOf(EndPointPossibleADDR))){
	        				if(counter == 0) {
	        					usedEndPointInOutMap.put("USBD_MSC_EPIN_ADDR", String.valueOf(EndPointPossibleADDR));
	        					resetEndpointMap.put("USBD_MSC_EPIN_ADDR", String.valueOf(EndPointPossibleADDR));
	           				 	counter++;
	           				 	}
	           				 	else if(counter == 1) {
	           				 	usedEndPointInOutMap.put("USBD_MSC_EPOUT_ADDR", String.valueOf(EndPointPossibleADDR));
	           				 	resetEndpointMap.put("USBD_MSC_EPOUT_ADDR", String.valueOf(EndPointPossibleADDR));
	           				 	break;
	           				 }
	           		    }
	        		}
	        	}
	        	
	        	break;
	        case "USBD_CDCACM_EPINCMD_ADDR":
	        	counter = 0;
	        	if (!usedEndPointInOutMap.containsKey("USBD_CDCACM_EPINCMD_ADDR")) {
		        	// CDC ACM takes three free addresses in the order command IN, data IN, data
		        	// OUT. Example: with address 1 taken and m_NbEndPointAdress 6, they get 2, 3
		        	// and 4. With fewer free addresses, the later endpoints stay unmapped.
		        	for (int EndPointPossibleADDR = 1;EndPointPossibleADDR <= (m_clUsbXManager.m_NbEndPointAdress-1) ;EndPointPossibleADDR++) {
		        			
						if (!usedEndPointInOutMap.containsValue(String.valueOf(EndPointPossibleADDR))){
								if(counter == 0) {
									usedEndPointInOutMap.put("USBD_CDCACM_EPINCMD_ADDR", String.valueOf(EndPointPossibleADDR));
									resetEndpointMap.put("USBD_CDCACM_EPINCMD_ADDR", String.valueOf(EndPointPossibleADDR));
									counter++;
								}
								else if(counter == 1) {
									usedEndPointInOutMap.put("USBD_CDCACM_EPIN_ADDR", String.valueOf(EndPointPossibleADDR));
									resetEndpointMap.put("USBD_CDCACM_EPIN_ADDR", String.valueOf(EndPointPossibleADDR));
									counter++;
								}
								else if(counter == 2) {
								usedEndPointInOutMap.put("USBD_CDCACM_EPOUT_ADDR", String.valueOf(EndPointPossibleADDR));
								resetEndpointMap.put("USBD_CDCACM_EPOUT_ADDR", String.valueOf(EndPointPossibleADDR));
								break;
							}
      				   }
        			}
	        	 }
	        	break;
	        case "USBD_CDCECM_EPINCMD_ADDR":
	        	counter = 0;
	        	if (!usedEndPointInOutMap.containsKey("USBD_CDCECM_EPINCMD_ADDR")) {
		        	// CDC ECM follows the same three-step order as CDC ACM.
		        	for (int EndPointPossibleADDR = 1;EndPointPossibleADDR <= (m_clUsbXManager.m_NbEndPointAdress-1) ;EndPointPossibleADDR++) {
		        			
						if (!usedEndPointInOutMap.containsValue(String.valueOf(EndPointPossibleADDR))){
								if(counter == 0) {
									usedEndPointInOutMap.put("USBD_CDCECM_EPINCMD_ADDR", String.valueOf(EndPointPossibleADDR));
									resetEndpointMap.put("USBD_CDCECM_EPINCMD_ADDR", String.valueOf(EndPointPossibleADDR));
									counter++;
								}
								else if(counter == 1) {
									usedEndPointInOutMap.put("USBD_CDCECM_EPIN_ADDR", String.valueOf(EndPointPossibleADDR));
									resetEndpointMap.put("USBD_CDCECM_EPIN_ADDR", String.valueOf(EndPointPossibleADDR));
									counter++;
								}
								else if(counter == 2) {
								usedEndPointInOutMap.put("USBD_CDCECM_EPOUT_ADDR", String.valueOf(EndPointPossibleADDR));
								resetEndpointMap.put("USBD_CDCECM_EPOUT_ADDR", String.valueOf(EndPointPossibleADDR));
								break;
							}
						}
      			   }
	        	 }
	        	break;
    		}
    	}
    	
    	  // Every property with a mapped address is overwritten from the map, including values set
    	  // earlier, so what is shown matches the map.
    	  for(ParameterProperty paramProp : clParamPropertyList) {    		  
    		  if(usedEndPointInOutMap.containsKey(paramProp.getName())) {
    			  	paramProp.setValue(usedEndPointInOutMap.get(paramProp.getName()));
				    // The manager's parameter gets the same address, and the parameter manager
				    // receives the corresponding parameter, so all three agree.
				    m_clUsbXManager.getParameter(paramProp.getName()).setCurrentValue(usedEndPointInOutMap.get(paramProp.getName()));	
				    paramManager.setParameter(paramProp.getCorrespondingParameter());
    		  }
    		  
    	  }
    		
    	// The edited maps go back to the manager, where verifyFieldAction and restoreDefaultValues
    	// read them.
    	m_clUsbXManager.setM_usedEndPointInOutMap(usedEndPointInOutMap);
    	m_clUsbXManager.setM_resetEndpointMap(resetEndpointMap);
    	
    	}


   
}
