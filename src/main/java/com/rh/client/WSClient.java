/*
 * Calls a SOAP service over HTTP. invoke wraps a method name and a parameter map in an envelope,
 * posts it, and turns the response into nested maps. addToXml writes the request parameters as
 * child elements, recursing into nested maps, and toMap reads the element named return back out of
 * the response body. A SID entry in the parameters is also sent as a JSESSIONID cookie, and a SOAP
 * Fault in the response is rethrown as an Exception carrying the fault string.
 */
package com.rh.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class WSClient {

	public Map<String, Object> invoke(String serviceURL, String method, Map<String, Object> param) throws Exception {
		// Supplies a fixed default namespace for the ws prefix.
		return invoke(serviceURL, method, param, "http://ws.vendor.example/");
	}

	public Map<String, Object> invoke(String serviceURL, String method,
			Map<String, Object> param, String ns) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("soapenv:Envelope");
		root.addNamespace("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		root.addNamespace("ws", ns);
		
		root.addElement("soapenv:Header");
		Element body = root.addElement("soapenv:Body");
		// The operation element carries the ws prefix, so its namespace is the ns argument.
		Element em = body.addElement("ws:" + method);

		addToXml(em, param);
		
		// The query flag rhClient=true is appended to every request URL.
		HttpURLConnection conn = (HttpURLConnection)new URL(serviceURL + "?rhClient=true").openConnection();
		conn.addRequestProperty("Content-type", "text/xml; charset=utf-8");
		conn.setRequestProperty("accept", "*/*");
		conn.setDoInput(true);
		conn.setDoOutput(true);
		
		// SID is also written into the body by addToXml, because every key in param is serialized
		// there.
		String sId = (String)param.get("SID");
		if(sId != null && sId.length() > 0)
			conn.setRequestProperty("Cookie", "JSESSIONID=" + sId);
		
		OutputStream out = conn.getOutputStream();
		XMLWriter writer = new XMLWriter(out);
		writer.write(doc);
		writer.flush();
		writer.close();
		
		// getResponseCode sends the request, so the body must be fully written and closed before
		// this. A Fault comes with status 500, its envelope in the error stream.
		InputStream in = conn.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR ? conn.getErrorStream() : null;
		// For any status other than 500 the normal stream is read, and getInputStream itself
		// throws for other error statuses.
		if(in == null)
			in = conn.getInputStream();
		SAXReader reader = new SAXReader();
		// SOAP responses carry no DTD; refuse one to block external entities
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		try {
			doc = reader.read(in);
		} finally {
			in.close();
		}

		root = doc.getRootElement();
		if(root != null) {			
			body = root.element("Body");
			// Only the first child of Body is inspected.
			if(body != null && body.elementIterator().hasNext()) {
				Element ele = body.elementIterator().next();
				if(ele.getName().equals("Fault")) {
					ele = ele.element("faultstring");
					if(ele != null)
						throw new Exception(ele.getText());
					else
						throw new Exception();
				}
				
				// Fetches the same first Body child again; the payload must be its first child,
				// named return, and anything else leaves the map empty.
				if(body.elementIterator().hasNext()) {
					ele = body.elementIterator().next();
					
					if(ele != null && ele.elementIterator().hasNext()) {
						ele = ele.elementIterator().next();
						if(ele != null && ele.getName().equals("return")) {
							toMap(map, ele);
						}
					}
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Each entry becomes a child element named by its key, so keys must be valid XML names. A Map
	 * value recurses, and any other value is written with String.valueOf, which turns null into
	 * the text null.
	 */
	private void addToXml(Element em, Map<String, Object> map) {
		Iterator<String> it = map.keySet().iterator();
		
		while(it.hasNext()) {
			String key = it.next();
			Object obj = map.get(key);
			
			Element cele = em.addElement(key);
			if(obj instanceof Map) {
				addToXml(cele, (Map<String, Object>)obj);
			} else {
				cele.setText(String.valueOf(obj));
			}
		}
	}
	
	/**
	 * Fills map from ele's children. A leaf child maps its name to its text. A child with children
	 * of its own becomes a nested map, or is appended to a list under its name when it shares the
	 * parent's name. Repeated leaf names keep the last text. Example: return holding a=1 and b
	 * containing c=2 gives {a=1, b={c=2}}. An element with no children maps its own name to its
	 * text.
	 */
	private void toMap(Map<String, Object> map, Element ele) {
		Iterator<Element> it = ele.elementIterator();
		if(it.hasNext()) {
			while(it.hasNext()) {
				Element cele = it.next();
				if(cele.elementIterator().hasNext()) {
					Map<String, Object> cmap = new HashMap<String, Object>();
					if(ele.getName().equals(cele.getName())) {
						List<Object> list = (List)map.get(cele.getName());
						if(list == null) {
							list = new ArrayList<Object>();
							map.put(cele.getName(), list);
						}
						list.add(cmap);
					} else {
						map.put(cele.getName(), cmap);
					}
							
					toMap(cmap, cele);
				} else {			
					map.put(cele.getName(), cele.getText());
				}
			}
		} else {
			map.put(ele.getName(), ele.getText());
		}
	}
}
