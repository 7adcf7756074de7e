/*
 * Rebuilds cookies from the XML that DownloadClient.saveCookies writes and adds each one to the
 * client's cookie store as the SAX parser walks the file. startElement resets the text buffer, and
 * on a cookie element it also clears every collected field. characters accumulates the element
 * text. endElement copies that text into the field named by the closing tag. Closing a cookie
 * element builds a BasicClientCookie from the collected fields and stores it, so cookies reach the
 * store one by one during the parse.
 */
package com.ixlara.book.download;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class CookieXmlHandler extends DefaultHandler {
	
	private BasicClientCookie cookie = null;
	private String name = null;
	private String value = null;
	private String domain = null;
	private String path = null;
	private String ports = null;
	private String expiryDate = null;

	/**
	 * Must match the pattern saveCookies formats expiry dates with; kk is the hour field counted 1
	 * to 24.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd kk:mm:ss");

	private String text;
    
    private final int STATE_NONE = -1;
    private final int STATE_COOKIES = 0;
    private final int STATE_COOKIE = 1;

    private final int STATE_DOMAIN = 2;
    private final int STATE_NAME = 3;
    private final int STATE_VALUE = 4;
    private final int STATE_PATH = 5;
    private final int STATE_PORTS = 6;
    private final int STATE_EXPIRY_DATE = 7;
   
    private int state = STATE_NONE;

    final DownloadClient downloader;

    public CookieXmlHandler(DownloadClient downloader) {
        super();
        
        this.downloader = downloader;
    }

    // ===========================================================
    // Methods from SAX DefaultHandler
    // ===========================================================
    @Override
    public void characters(char[] ch, int start, int length) {

        // Text can arrive in several chunks, so it is appended; startElement resets it to the
        // empty string before each element, so it never starts from the null initial value.
        text += new String(ch, start, length);

    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String localName, String tag) {
        if (localName.equals("cookie")) {
        	// Fields missing from this cookie's XML stay null, because startElement cleared them
        	// when the cookie element opened.
        	cookie = new BasicClientCookie(name, value);
        	cookie.setDomain(domain);
        	cookie.setPath(path);
        	if (expiryDate != null) {
        		Date date = null;
        		try {
					date = dateFormat.parse(expiryDate);
				} catch (ParseException e) {
					// An unparsable date is only logged, and date stays null, so the cookie is
					// stored without an expiry.
					e.printStackTrace();
				}
        		cookie.setExpiryDate(date);
        	}
        	
        	// The store field already exists here, because the cookies root element made it
        	// through getCookieStore.
        	downloader.cookieStore.addCookie(cookie);
        } else if (localName.equals("domain")) {
        	domain = text;
        } else if (localName.equals("name")) {
        	name = text;
        } else if (localName.equals("value")) {
        	value = text;
        } else if (localName.equals("path")) {
        	path = text;
        } else if (localName.equals("ports")) {
        	ports = text;
        } else if (localName.equals("expiryDate")) {
        	expiryDate = text;
        }
        
        state = STATE_NONE;

    }

    @Override
    public void startDocument() {
    }

    @Override
    public void startElement(String uri, String localName, String tag, Attributes attributes) {
        text = "";

        if (localName.equals("cookies")) {
        	// Only ensures the store exists before any cookie element closes; cookies are later
        	// added through the field.
        	downloader.getCookieStore();
        	state = STATE_COOKIES;
        } else if (localName.equals("cookie")) {
       		state = STATE_COOKIE;
       	
       		// Clears the previous cookie's values so a field absent from this cookie is not
       		// inherited.
       		domain = null;
       		name = null;
       		value = null;
       		path = null;
       		ports = null;
       		expiryDate = null;
        } else if (localName.equals("domain")) {
        	state = STATE_DOMAIN;
        } else if (localName.equals("name")) {
        	state = STATE_NAME;
        } else if (localName.equals("value")) {
        	state = STATE_VALUE;
        } else if (localName.equals("path")) {
        	state = STATE_PATH;
        } else if (localName.equals("ports")) {
        	state = STATE_PORTS;
        } else if (localName.equals("expiryDate")) {
        	state = STATE_EXPIRY_DATE;
        }
    }

}
