/*
 * Builds the child XML of an IQ packet by hand: the opening tag from Str_qry, an optional escaped
 * querytype element, every attached packet extension, then a closing query tag.
 */
package com.dorridex.way.SoroushIman;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The clientserver query. A request opens with Str_qry, names its query type and carries its
 * values as packet properties inside the query; QueryProvider turns an answer's name/value pairs
 * into the attributes.
 */
public class UserResults extends IQ {

	/**
	 * Public and replaceable; a replacement must still open a query element, since the closing tag
	 * is fixed.
	 */
	public String Str_qry = "<query xmlns=\"androiding:iq:clientserver\">";
	private String query_type;
	/**
	 * setAttributes swaps in the caller's map itself instead of copying entries into this one.
	 */
	private Map<String, String> attributes = new HashMap<String, String>();

	public void setQueryType(String query_type) {
		this.query_type = query_type;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder(Str_qry);
		if (query_type != null)
			buf.append("<querytype>").append(StringUtils.escapeForXML(query_type)).append("</querytype>");
		buf.append(getExtensionsXML());
		return buf.append("</query>").toString();
	}
}
