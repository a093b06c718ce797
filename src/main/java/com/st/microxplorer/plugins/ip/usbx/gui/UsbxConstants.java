/*
 * Collects the string keys shared by the USBX configuration code: parameter names for device
 * classes and endpoint addresses, mode names, class tokens and class names with HS and FS
 * variants. Two arrays group the endpoint parameter names. ParametersEndPointsList has nine
 * entries, including the two EPINCMD names. EndPoint_Cte has seven and leaves the EPINCMD names
 * out. Anyone iterating endpoints must pick the array that matches whether command endpoints
 * count.
 */
package com.st.microxplorer.plugins.ip.usbx.gui;

public interface UsbxConstants {
 
  
  //-----
  /**
   * Parameter names
   */
  public static final String Parameter_UX_MAX_DEVICE_ENDPOINTS = "UX_MAX_DEVICE_ENDPOINTS";
  /**
   * Besides bidirectional endpoint support, there is one enable parameter for each of the eight
   * device classes that DeviceClass_Cte lists.
   */
  public static final String Parameter_UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT ="UX_DEVICE_BIDIRECTIONAL_ENDPOINT_SUPPORT";
  public static final String Parameter_UX_DEVICE_HID_Cte = "UX_DEVICE_HID";
  public static final String Parameter_UX_DEVICE_MSC_Cte = "UX_DEVICE_MSC";
  public static final String Parameter_UX_DEVICE_CDC_ACM_Cte = "UX_DEVICE_CDC_ACM";
  public static final String Parameter_UX_DEVICE_CDC_ECM_Cte = "UX_DEVICE_CDC_ECM";
  public static final String Parameter_UX_DEVICE_DFU_Cte = "UX_DEVICE_DFU";
  public static final String Parameter_UX_DEVICE_AUDIO_Cte = "UX_DEVICE_AUDIO";
  public static final String Parameter_UX_DEVICE_PIMA_Cte = "UX_DEVICE_PIMA";
  public static final String Parameter_UX_DEVICE_RNDIS_Cte = "UX_DEVICE_RNDIS";
   
  /**
   * Endpoint address names exist only for HID, MSC, CDC ACM and CDC ECM. HID has only an IN
   * address; the CDC classes add a command IN address.
   */
  public static final String Parameter_USBD_HID_EPIN_ADDR_Cte = "USBD_HID_EPIN_ADDR";
  
  public static final String Parameter_USBD_MSC_EPIN_ADDR_Cte = "USBD_MSC_EPIN_ADDR";
  public static final String Parameter_USBD_MSC_EPOUT_ADDR_Cte = "USBD_MSC_EPOUT_ADDR"; 
  
  public static final String Parameter_USBD_CDCACM_EPINCMD_ADDR_Cte = "USBD_CDCACM_EPINCMD_ADDR"; 
  public static final String Parameter_USBD_CDCACM_EPIN_ADDR_Cte = "USBD_CDCACM_EPIN_ADDR";
  public static final String Parameter_USBD_CDCACM_EPOUT_ADDR_Cte = "USBD_CDCACM_EPOUT_ADDR";
  
  public static final String Parameter_USBD_CDCECM_EPINCMD_ADDR_Cte = "USBD_CDCECM_EPINCMD_ADDR";  
  public static final String Parameter_USBD_CDCECM_EPIN_ADDR_Cte = "USBD_CDCECM_EPIN_ADDR";
  public static final String Parameter_USBD_CDCECM_EPOUT_ADDR_Cte = "USBD_CDCECM_EPOUT_ADDR";
  
  
  /**
   * Order is class by class: HID, then MSC IN/OUT, then CDC ACM and CDC ECM, each as command IN,
   * IN, OUT.
   */
  public final static String[] ParametersEndPointsList = {Parameter_USBD_HID_EPIN_ADDR_Cte, 
     Parameter_USBD_MSC_EPIN_ADDR_Cte, Parameter_USBD_MSC_EPOUT_ADDR_Cte, 
    Parameter_USBD_CDCACM_EPINCMD_ADDR_Cte, Parameter_USBD_CDCACM_EPIN_ADDR_Cte, Parameter_USBD_CDCACM_EPOUT_ADDR_Cte,
    Parameter_USBD_CDCECM_EPINCMD_ADDR_Cte, Parameter_USBD_CDCECM_EPIN_ADDR_Cte, Parameter_USBD_CDCECM_EPOUT_ADDR_Cte} ;
 
  public final static String Parameter_HostClass_Cte = "UX_Host_class";
    
  /**
   * Has the same value, "UX_Device_class", as Mode_Device_Class_Cte, so both constants name one
   * parameter.
   */
  public static final String Parameter_DeviceClass_Cte = "UX_Device_class";
 
  /**
   * Mode names for the host and device roles.
   */
  public static final String Mode_Host_Cte = "Host";
  public static final String Mode_Device_Cte = "Device";
  
  public static final String Mode_Device_Class_Cte = "UX_Device_class";
  /**
   * Class tokens use underscores, so "CDC_ACM" here is not equal to DeviceClassCDCACM, which holds
   * "CDC ACM" with a space.
   */
  public static final String[] DeviceClass_Cte = {"HID",
    "MSC",
    "DFU",
    "CDC_ACM",
    "CDC_ECM",
    "AUDIO",
    "PIMA",
    "RNDIS"
  };
  /**
   * Only four classes have these space-separated names, the same four that have endpoint address
   * parameters.
   */
  public static final String DeviceClassHID = "HID";
  public static final String DeviceClassMSC = "MSC";
  public static final String DeviceClassCDCACM = "CDC ACM";
  public static final String DeviceClassCDCECM = "CDC ECM";
  
  
  
  /**
   * End Point parameter name 
   */
  public static final String[] EndPoint_Cte = {Parameter_USBD_HID_EPIN_ADDR_Cte, 
    Parameter_USBD_MSC_EPIN_ADDR_Cte, Parameter_USBD_MSC_EPOUT_ADDR_Cte, 
    Parameter_USBD_CDCACM_EPIN_ADDR_Cte, Parameter_USBD_CDCACM_EPOUT_ADDR_Cte, 
    Parameter_USBD_CDCECM_EPIN_ADDR_Cte, Parameter_USBD_CDCECM_EPOUT_ADDR_Cte};
  
  /**
   * Device class names
   */
   public final static String Class_UX_DEVICE_HID = "UX_Device_class_HID" ;
  /**
   * Each class name is "UX_Device_class_" plus a token from DeviceClass_Cte; for example, MSC
   * gives UX_Device_class_MSC.
   */
  public final static String Class_UX_DEVICE_MSC = "UX_Device_class_MSC";
  public final static String Class_UX_DEVICE_CDC_ACM = "UX_Device_class_CDC_ACM";
  public final static String Class_UX_DEVICE_CDC_ECM = "UX_Device_class_CDC_ECM";
  public final static String Class_UX_DEVICE_DFU = "UX_Device_class_DFU";
  public final static String Class_UX_DEVICE_AUDIO ="UX_Device_class_AUDIO";
  public final static String Class_UX_DEVICE_PIMA = "UX_Device_class_PIMA";
  public final static String Class_UX_DEVICE_RNDIS = "UX_Device_class_RNDIS";
  
  /**
   * High-speed variants append "_HS" to the base class name; for example, UX_Device_class_HID
   * becomes UX_Device_class_HID_HS.
   */
  public final static String Class_UX_DEVICE_HID_HS = "UX_Device_class_HID_HS";
  public final static String Class_UX_DEVICE_MSC_HS = "UX_Device_class_MSC_HS";
  public final static String Class_UX_DEVICE_CDC_ACM_HS = "UX_Device_class_CDC_ACM_HS";
  public final static String Class_UX_DEVICE_CDC_ECM_HS = "UX_Device_class_CDC_ECM_HS";
  public final static String Class_UX_DEVICE_DFU_HS ="UX_Device_class_DFU_HS";
  public final static String Class_UX_DEVICE_AUDIO_HS = "UX_Device_class_AUDIO_HS";
  public final static String Class_UX_DEVICE_PIMA_HS = "UX_Device_class_PIMA_HS";
  public final static String Class_UX_DEVICE_RNDIS_HS = "UX_Device_class_RNDIS_HS";
  
  /**
   * Full-speed variants append "_FS" in the same way, covering the same eight classes as the base
   * and HS sets.
   */
  public final static String Class_UX_DEVICE_HID_FS = "UX_Device_class_HID_FS";
  public final static String Class_UX_DEVICE_MSC_FS = "UX_Device_class_MSC_FS";
  public final static String Class_UX_DEVICE_CDC_ACM_FS = "UX_Device_class_CDC_ACM_FS";
  public final static String Class_UX_DEVICE_CDC_ECM_FS = "UX_Device_class_CDC_ECM_FS";
  public final static String Class_UX_DEVICE_DFU_FS ="UX_Device_class_DFU_FS";
  public final static String Class_UX_DEVICE_AUDIO_FS = "UX_Device_class_AUDIO_FS";
  public final static String Class_UX_DEVICE_PIMA_FS = "UX_Device_class_PIMA_FS";
  public final static String Class_UX_DEVICE_RNDIS_FS = "UX_Device_class_RNDIS_FS";
}
