package com.brinerex;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.valtelor.process.CallWS;
import com.database.DBHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds one downloaded list in a local database table; the public arrays are not filled by any
 * code in this class.
 */
public class Refresh {

	public String[] title;
	public String[] description;
	public String[] link;
	public String[] pubDate;
	public String[] image;
	DBHelper objdb;

	public Refresh(Context context) {
		try {
			// A failure here is only logged, leaving objdb null so later store calls throw and
			// return false from their own catch.
			objdb = new DBHelper(context);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the whole response text, or an empty string if anything fails; state 1 or 2 picks
	 * the progress message and other values publish nothing.
	 */
	public String getJsonData(CallWS objCallWS, String address, int state) {
		String strJson = "";
		StringBuilder result = new StringBuilder();
		URL url;
		try {
			url = new URL(address);
			URLConnection connection = url.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			// Can be -1 when the server sends no length, which makes the percentage below
			// negative.
			int contentLength = connection.getContentLength();
			long total = 0;
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				
				// Counts characters without the stripped line breaks, so the percentage stays
				// under 100 even when the length is known.
				total += inputLine.length(); // Adding to total size of data
												// processed

				// Storing in our Stringbuilder
				result.append(inputLine + "\n");

				if (state == 1) {
					// Multiplies before dividing so integer division keeps precision: 512 of 2048
					// gives 25.
					objCallWS.myPublish((int) (total * 100 / contentLength),
							"Checking current version of data at server side...");
				} else if (state == 2) {
					objCallWS.myPublish((int) (total * 100 / contentLength),
							"Retrieving latest list from server...");
				}
			}
			in.close();
			strJson = result.toString();
			Log.e("JSON - ", strJson);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strJson;
	}

	/**
	 * Returns false when the text is not a list of ringtones or a row cannot be stored.
	 */
	public boolean storeRingtoneList(String strJson) {
		try {
			// creating json array
			JSONArray jRingtoneListObjs = new JSONArray(strJson);
			// Runs only after the text parses as an array, so invalid input keeps the old rows; a
			// failure partway through the loop leaves the table partly filled and returns false.
			objdb.deleteTable(DBHelper.TABLE_NAME);
			for (int i = 0; i < jRingtoneListObjs.length(); i++) {
				JSONObject jRingtoneListObj = jRingtoneListObjs.getJSONObject(i);
				// Storing in database
				objdb.insert(jRingtoneListObj.getString("ID"), jRingtoneListObj.getString("Category"),
						jRingtoneListObj.getString("RingtoneTitle"), jRingtoneListObj.getString("Size"),
						jRingtoneListObj.getString("Type"), jRingtoneListObj.getString("RawFileName"));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null when the text cannot be parsed.
	 */
	public Document getDomElement(String XmlDoc) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities; ignored where the parser does not support it
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(XmlDoc));
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (SAXException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (IOException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		}

		return doc;
	}

}
