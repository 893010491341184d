/*
 * Turns a <query> reply into UserResults by pairing the text of each <name> element with the text
 * of a <value> element in a map. The map is attached when the closing query tag is reached, and
 * other elements are passed over.
 */
package com.dorridex.way.SoroushIman;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryProvider implements IQProvider{

	@Override
	public UserResults parseIQ(XmlPullParser xpp) throws Exception {
		UserResults userResults = new UserResults();
	     
	     Map<String, String> resultMap = new HashMap<String, String>();
	 	int eventType = xpp.getEventType();
	 	String fieldName = null;
	 	String fieldValue = null;
	 	boolean flagName = false, flagValue = false;
	 	boolean done = false;
	 	
	 	while (!done){
	 		if (eventType == XmlPullParser.START_DOCUMENT) {
	 		} else if (eventType == XmlPullParser.END_DOCUMENT) {
	 			// If the document ends before </query>, the loop stops and the attributes are
	 			// never set.
	 			done = true;
	 		} else if (eventType == XmlPullParser.START_TAG) {
	 			if(xpp.getName().equalsIgnoreCase("name")){
	 				flagName = true;
	 			}else if(xpp.getName().equalsIgnoreCase("value")){
	 				flagValue = true;
	 			}
	 		} else if (eventType == XmlPullParser.TEXT) {
	 			// The flags are cleared after the first text event, so only the element's own text
	 			// is taken and whitespace between elements is not read as a field.
	 			if(flagName){
	 				fieldName = xpp.getText();
	 				flagName = false;
	 				flagValue = false;
	 			} else if(flagValue){
	 				fieldValue = xpp.getText();
	 				flagName = false;
	 				flagValue = false;
	 			}
	 			 
	 		} else if (eventType == XmlPullParser.END_TAG) {
	 			if(xpp.getName().equalsIgnoreCase("query")){
	 				userResults.setAttributes(resultMap);
	 				done = true;
	 				// leave the parser on the closing query tag
	 				continue;
	 			}else{
		 			// A pair is stored at the first closing tag after both parts are set, e.g.
		 			// <name>p1</name><value>Gest_score</value> adds p1 -> Gest_score at </value>;
		 			// a repeated name replaces its earlier value.
		 			if(fieldName != null && fieldValue!= null){
		 				resultMap.put(fieldName, fieldValue);
		 				fieldName = null;
		 				fieldValue = null;
		 				}
	 			}
	 		}

	 		eventType = xpp.next();
	    }
	     
	     return userResults;
	}
}
