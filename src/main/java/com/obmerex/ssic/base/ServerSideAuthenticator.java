package com.obmerex.ssic.base;

import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Per-service client of the SSI server. execute either redirects the browser to the server or
 * validates the credentials the server sent back. ssiAuth, ssiSign and operationMode hold per-call
 * state, so one instance must not serve concurrent requests.
 */
public class ServerSideAuthenticator {
   /** SSI operations
     * <p>Possible values are:</p> 
     * <ui type="circle">
     *    <li>signIn
     *    <li>signInForce
     *    <li>signOut
     *    <li>signOutSSI
     * </ui>
     */
    private String operation = "";
   /** SSI operation mode
     * <p>Possible values are:</p>
     * <ui type="circle">
     *    <li>0
     *    <li>1
     * </ui>
     */
    private String operationMode = "0";	
   /** SSI communication mode
     * <p>Possible values are:</p> 
     * <ui type="circle">
     *    <li>http
     *    <li>https
     * </ui>
     */
    private String protocol = "http";
   /** SSI server URL
     * <p>If not set to a different value, the default server URL is:</p>
     * <ul type="circle">
     *    <li>/servlet/com.obmerex.ssic.base.Uniformlogon
     * </ul>
     */
    private String serverURL = "/servlet/com.obmerex.ssic.base.Uniformlogon";
   /** SSI Server name
     * <p>Must be set to a valid server name.</p>
     */
    private String serverName = null;
   /** SSI service name
     */
    private String serviceName = "";
   /** SSI authenticator version
     * <p>The current version is 1.0</p>
     */
    private String version = "1.0";
   /** Logon dialog style
     */
    private String style = "0";
   /** SSIC private key
     */ 
    private PrivateKey privateKey;
    private HttpServletRequest request = null;
    private HttpServletResponse response;
    private String ssiAuth = null;
   /** SSI public key
     */ 
    private PublicKey SSIPublicKey;
    private String ssiSign = null;
   /** Service URL
     */ 
    private String serviceURL = "";	
    private String signInErrorPageName = "/uniform_attestation/logonerror.jsp";
    
    /** return the SSI Service name
      */
    private String getServiceName(){
        return serviceName;
    }	
    /** return the SSI Server name
      */
    private String getServerName(){
        return serverName;
    }	
    /** return the SSI error page name
      */
    private String getErrorPageName(){
        return signInErrorPageName;
    }	
   /** Set the SSI error page name
     * @param pageName String, the SSI error page name
     */
    public void setErrorPageName(String pageName){
        // A null page name is ignored and the previous page is kept.
        if (pageName != null){
            signInErrorPageName = pageName;
        }		
    }	
   /** return the SSI autentication version
     * @return String
     */
    private String getVersion(){
        return version;
    }	
   /** return the SSI autentication operation
     * @return String
     */
    private String getOperation(){
        return operation;
    }	
   /** return the SSI autentication protocol
     * @return String
     */
    private String getProtocol(){
        return protocol;
    }	
   /** return the SSIautentication Service URL
     * @return String
     */
    private String getServiceURL(){
        return serviceURL;
    }	
   /** return the SSI autentication private key
     * @return PrivateKey
     */
    private PrivateKey getPrivateKey(){
        return privateKey;
    }	
   /** return the SSI autentication public key
     * @return PublicKey
     */
    private PublicKey getSSIPublicKey(){
        return SSIPublicKey;
    }	
   /** Set the SSI autentication private key
     * @param newPrivateKey PrivateKey, the SSI autentication private key
     */
    public void setPrivateKey(PrivateKey newPrivateKey) {
        privateKey = newPrivateKey;
    }	
   /** Set the SSI autentication public key
     * @param newSSIPublicKey PublicKey, the SSI autentication public key
     */
    public void setSSIPublicKey(PublicKey newSSIPublicKey) {
        SSIPublicKey = newSSIPublicKey;
    }	
   /** Set the SSI autentication Service name
     * @param newServiceName String, the SSI autentication Service name
     */
    public void setServiceName(String newServiceName) {
        serviceName = newServiceName;
    }	
   /** Set the SSI autentication Style
     * @param newStyle String, the SSI autentication Style
     */
    public void setStyle(String newStyle) {
        style = newStyle;
    }	
   /** Set the SSI autentication Server name
     * @param newServerName String, the SSI autentication Server name
     */
    public void setServerName(String newServerName) {
        serverName = newServerName;
    }	
   /** Set the SSI autentication version
     * @param newVersion String, the SSI autentication version
     */
    public void setVersion(String newVersion) {
        version = newVersion;
    }	
   /** Set the SSI autentication operation
     * @param newOperation String, the SSI autentication operation
     */
    public void setOperation(String newOperation){
        operation = newOperation;
    }	
   /** Set the SSI autentication protocol
     * @param newProtocol String, the SSI autentication protocol
     */
    public void setProtocol(String newProtocol) {
        protocol = newProtocol;
    }	
   /** Set the SSI autentication Service URL
     * @param newServiceURL String, the SSI autentication Service URL
     */
    public void setServiceURL(String newServiceURL) {
    	// The value is encoded once here, using the platform default charset, and is then placed
    	// into redirect query strings as-is. Callers should pass the raw URL.
    	serviceURL = URLEncoder.encode(newServiceURL);
    }	
   /** invoke SSI autentication
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param SSIAuth String, SSI Authentication data
     * @param SSISign String, SSI Signature data
     * @return boolean
     */
    public boolean execute(	HttpServletRequest request,
                            HttpServletResponse response,
                            String SSIAuth,
                            String SSISign){
        // This is reset on each call so a mode of "1" left by an earlier sign-in redirect does not
        // reach signOut's query string.
        operationMode = "0";
        ssiAuth = SSIAuth;
        ssiSign = SSISign;

        boolean result = false;
        
        // The result is true only after credentials validate. False means a redirect was sent or
        // the attempt failed, and in either case the caller should stop handling the request.
        if(operation.equals("signIn")){
            result = signIn(request,response,false);
        }
        else if(operation.equals("signInForce")){
            result = signIn(request,response,true);
        }
        else if(operation.equals("signOut")){
            result = signOut(request,response);
        }
        else if(operation.equals("signOutSSI")){
            result = signOut(request,response);
        }
        else{
            // Any other operation, including the default empty string, is treated as a non-forced
            // signIn.
            result = signIn(request,response,false);
        }
        return result;
    }
   /** log in SSI
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param force boolean, Force log in
     * @return boolean
     */
    private boolean signIn(	HttpServletRequest request,
                            HttpServletResponse response,
                            boolean force){
        // With no auth data yet, the browser is sent to the SSI server with OPMode=1. With the
        // defaults and serviceName "SSIC", the query is
        // ?SERVICENAME=SSIC&SERVICEURL=&VERSION=1.0&OP=&OPMode=1&STYLE=0.
        if(ssiAuth==null) {
            try {
                operationMode = "1";
                String urlString = 	"?SERVICENAME=" + serviceName + 
                        "&SERVICEURL=" + serviceURL + 
                        "&VERSION=" + version + 
                        "&OP=" + operation + 
                        "&OPMode=" + operationMode + 
                        "&STYLE=" + style;
                // serverName stays null unless set, and then the host part of the URL reads
                // "null".
                String url = getProtocol() + "://" + getServerName() + serverURL + urlString;
                response.sendRedirect(url);
                return false;
            }
            catch (Exception e) {
                System.out.println("Failed to redirect to the SSI server! Exception: " + e.getMessage());
                return false;
            }		
        }

        try {
            // isvalidate receives the SSI public key and this service's private key as set through
            // the setters. Any Throwable here, Errors included, ends in false without a redirect
            // being sent.
            Credentials cred = new Credentials(ssiAuth, ssiSign);
            if (!cred.isvalidate(getSSIPublicKey(), getPrivateKey())) {
                response.sendRedirect(getErrorPageName());
                return false;
            }
            // Later handlers read the validated credentials from the "ssiCredentials" request
            // attribute.
            request.setAttribute("ssiCredentials", cred);
            return true;
        }
        catch (Throwable e) {
            System.out.println("Failed to sign in! Exception: " + e.getMessage());
            return false;
        }
    }	
   /** log out SSI
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return boolean
     */
    private boolean signOut(HttpServletRequest request,HttpServletResponse response){
        // This always returns false. When reached through execute, operationMode is "0", so the
        // server receives OPMode=0 together with the current operation.
        try {
                String urlString = 	"?SERVICENAME=" + serviceName + 
                        "&SERVICEURL=" + serviceURL + 
                        "&VERSION=" + version + 
                        "&OP=" + operation + 
                        "&OPMode=" + operationMode + 
                        "&STYLE=" + style;
                String url = getProtocol() + "://" + getServerName() + serverURL + urlString;
                response.sendRedirect(url);
                return false;
            }
        catch(Exception e){
            System.out.println("Failed to remove the session! Exception: " + e.getMessage());
            return false;
        }

    }
}
