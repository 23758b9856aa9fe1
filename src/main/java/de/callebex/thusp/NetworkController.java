/*
 * Downloads the main list, per-mensa menus and a news feed into app-private files, and records
 * their freshness and the user's ratings in the default SharedPreferences. Each download goes
 * through downloadStream and SaveStreamToFile, under a file name taken from string resources. Each
 * read goes back through ReadStreamFromFile and streamToString, which return "" when the file is
 * missing. The main file counts as current through the "mainDate" preference, and a menu through
 * its own "time" field checked by todayCheck. A rating is sent as a hashed GET request; an
 * accepted reply records the id in preferences and patches the new rating into the cached main or
 * menu file.
 */
package de.callebex.thusp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NetworkController
{
	
	private static final String newsURL = "http://www.audimax.de/index.php?id=426&type=50";
	
	private Context myContext;
	/**
	 * Local midnight of the day this controller was built, in seconds since the epoch; it stays
	 * fixed, so an instance kept past midnight still compares against the earlier day.
	 */
	private long today;
	private SharedPreferences prefs;
	/**
	 * One editor shared by every preference write; each write is followed by commit, so it is
	 * stored before the method returns.
	 */
	private SharedPreferences.Editor editor;
	
	public NetworkController(Context context)
	{
		myContext = context;
		GregorianCalendar aDate = new GregorianCalendar();
		// Rebuilding the calendar from year, month and day alone drops the time of day, so any
		// moment of a day maps to that day's 00:00 in the default time zone, before the value is
		// cut to seconds.
		GregorianCalendar tDate = new GregorianCalendar(aDate.get(Calendar.YEAR), aDate.get(Calendar.MONTH), aDate.get(Calendar.DAY_OF_MONTH));
		today = tDate.getTimeInMillis()/1000;
		prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		editor = prefs.edit();
	}
	
	/**
	 * Reads the whole stream into memory one char at a time, using the platform default charset,
	 * then writes it out with the given Context file mode. A null stream, which downloadStream
	 * returns for a non-200 reply, fails in the read step and surfaces as IOException "Error
	 * reading". Errors while writing are swallowed.
	 */
	public void SaveStreamToFile(InputStream in, int Mode, String fileName) throws IOException
	{
		String temp = null;
		
		try  //read InputStream text sent as a response of server
		{
		  BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		  StringBuilder sb = new StringBuilder();
		  int readCharacter;
		  while ((readCharacter = reader.read()) != -1)
		  {
			  
		    sb.append((char) readCharacter);
		  }

		  
		  // Closed only after a complete read; the close is skipped when reading fails.
		  in.close();
		  temp = sb.toString();
		}
		catch(Exception e)
		{
			// nothing read: the stored file stays as it is
			throw new IOException ("Error reading");
		}
		
		
		try  //Write to file. Use the output stream method and write file
		{
			// Opening with MODE_PRIVATE replaces any earlier content of the file rather than
			// appending to it.
			OutputStreamWriter out = new OutputStreamWriter(myContext.openFileOutput(fileName, Mode));
			try
			{
				out.write(temp);
			}
			finally
			{
				out.close();
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Same write step as SaveStreamToFile; any failure is ignored, so callers cannot tell whether
	 * the file changed.
	 */
	public void SaveStringToFile(String fileContent, int Mode, String fileName)
	{
		
		
		try  //Write to file. Use the output stream method and write file
		{
			OutputStreamWriter out = new OutputStreamWriter(myContext.openFileOutput(fileName, Mode));
			try
			{
				out.write(fileContent);
			}
			finally
			{
				out.close();
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	//Returns stream from file as string. Returns an empty string if failed.
	public String ReadStreamFromFile(String FileName)
	{
		// A missing file makes openFileInput throw, leaving in null; streamToString then fails
		// inside its own try and returns "", which is how callers detect an absent cache.
		InputStream in = null;
		
		try
		{
			in = myContext.openFileInput(FileName);
		}
		catch(Exception e)
		{
			
		}
		
		return streamToString(in);
	}
	

	
	/**
	 * Returns an open stream only when the server answers 200 and null for any other status; the
	 * caller owns the stream and must close it. A malformed address or a failure to open the
	 * connection is rethrown as is. Any error during setup or connect becomes IOException "Error
	 * connecting".
	 */
	public InputStream downloadStream(String address) throws IOException
	{
		InputStream in = null;

		URL url = null;
		
		try
		{
			 url = new URL(address);
		}
		catch(MalformedURLException e)
		{
			throw e;
		}

		//Opens a connection to url resource
		URLConnection conn = null;
		try
		{
			conn = url.openConnection();
		}
		catch (IOException e)
		{
			throw e;
		}
		
		// Addresses whose scheme does not yield an HTTP connection, such as file URLs, are
		// rejected here.
		if(!(conn instanceof HttpURLConnection))
		{
			throw new IOException ("Not an HTTP connection");
		}
		
		try
		{
			HttpURLConnection httpConn = (HttpURLConnection)conn;
			httpConn.setAllowUserInteraction (false);
			httpConn.setInstanceFollowRedirects (true);
			httpConn.setRequestMethod ("GET");
			httpConn.setRequestProperty("X-Requested-With", "Dalvik");
		
			
			httpConn.connect ();
			//response code of 200 indicates the server knows what the client requests.
			if (httpConn.getResponseCode () == HttpURLConnection.HTTP_OK)
			{
				//Opens an inputstream and starts download
				in = httpConn.getInputStream ();
			}
		}
		catch(Exception e)
		{
			throw new IOException ("Error connecting");
		}
		
		return in;
	}
	
	/**
	 * The "mainDate" stamp is written only after SaveStreamToFile returns, so an exception from
	 * the download or the read leaves the stamp at its earlier value for validateMainFile to
	 * compare.
	 */
	public void downloadMainFile() throws IOException
	{
		InputStream menuJSON = downloadStream(myContext.getString(R.string.mainFileUrl));
		SaveStreamToFile(menuJSON, Context.MODE_PRIVATE, myContext.getString(R.string.menuFile));
		
		editor.putLong("mainDate", today);
		editor.commit();
	}
	
	public String readMainFile()
	{
		return ReadStreamFromFile(myContext.getString(R.string.menuFile));
	}
	
	/**
	 * The file name is the mensaFile resource with the id appended; for id 12 it is that resource
	 * text followed by "12". The id is then listed under "menusSaved".
	 */
	public void downloadMenu(int mensaId) throws IOException
	{
		InputStream mensaMenu = downloadStream(myContext.getString(R.string.menuUrlMnsa) + Integer.toString(mensaId));
		SaveStreamToFile(mensaMenu, Context.MODE_PRIVATE, myContext.getString(R.string.mensaFile) + Integer.toString(mensaId));
		addToMenusList(mensaId);
	}
	
	public void downloadNews() throws IOException
	{
		InputStream newsXML = downloadStream(newsURL);
		SaveStreamToFile(newsXML, Context.MODE_PRIVATE, myContext.getString(R.string.newsFile));
	}
	
	public String readNewsFile()
	{
		return ReadStreamFromFile(myContext.getString(R.string.newsFile));
	}
	
	public String readMenuFile(int mensaId)
	{
		return ReadStreamFromFile(myContext.getString(R.string.mensaFile) + Integer.toString(mensaId));
	}
	
	/**
	 * True only when the cached main file has content and its stamp equals today's midnight value;
	 * a stamp from an earlier day, or the default 0 when none was stored, gives false.
	 */
	public boolean validateMainFile()
	{
		String result = ReadStreamFromFile(myContext.getString(R.string.menuFile));
		
		long timeStamp = prefs.getLong("mainDate", 0);
		
		return (!(result.equals("")) && (timeStamp == today));
	} //end of validate main file
	
	public boolean menuExists(int mensaId)
	{
		String menu = ReadStreamFromFile(myContext.getString(R.string.mensaFile) + Integer.toString(mensaId));
		return (!(menu.equals("")) && (menu != null));
	}
	
	/**
	 * Parses the cached menu and compares its "time" value, in seconds, by calendar date through
	 * todayCheck. Invalid JSON or a missing or non-numeric "time" returns false.
	 */
	public boolean validateMenu(int mensaId)
	{
		String menu = ReadStreamFromFile(myContext.getString(R.string.mensaFile) + Integer.toString(mensaId));
		
		if (menu == null || menu.equals("")) { return false; }
		
		long timeStamp;
		try
		{
			JSONObject mensaObject = new JSONObject(menu);
			timeStamp = mensaObject.getLong("time");
			return todayCheck(timeStamp);
		}
		catch (JSONException e) {}
		
		return false;
		
	}
	
	/**
	 * Decodes as UTF-8 line by line and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n". Any failure, including a null stream, leaves the result "". The finally block
	 * closes again and ignores whatever the close throws.
	 */
	public String streamToString(InputStream in)
	{
		String result = "";
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line;
			
			while( (line = reader.readLine()) != null)
				sb.append(line + "\n");
			
			in.close();
			
			result = sb.toString();
		}
		catch (Exception e) {}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e) {}
		}
		
		return result;
	}
	
	
	//Check if phone has an active, working connection to the internet
	public boolean isConnected()
	{
		boolean connected = true;
		ConnectivityManager cMan = (ConnectivityManager)myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInf = cMan.getAllNetworkInfo();
		for(NetworkInfo x: netInf)
		{
			if(x.getState() == NetworkInfo.State.CONNECTED)
			{
				if((x.getType() == ConnectivityManager.TYPE_WIFI) || (x.getType() == ConnectivityManager.TYPE_MOBILE))
				{
					return connected;
				}
			}
		}
		
		connected = false;
		return connected;
	}
	
	// MEAL = 1, any other type (MENSA = 0) looks up the rated mensas
	public boolean hasRated(int id, int type)
	{
		// Type 1 selects the "ratedMeals" list with keys "meals" and "meal_id"; every other type
		// selects "ratedMensen" with "mensen" and "mensa_id". Stored text that does not parse
		// gives false.
		String rateFile = prefs.getString(type == 1 ? "ratedMeals" : "ratedMensen", null);
		if(rateFile != null)
		{
			try
			{
				JSONObject myObject = new JSONObject(rateFile);
				JSONArray myArray = myObject.getJSONArray(type == 1 ? "meals" : "mensen");
				JSONObject temp;
				for(int i = 0; i < myArray.length(); i++)
				{
					temp = myArray.getJSONObject(i);
					if(temp.getInt(type == 1 ? "meal_id" : "mensa_id") == id)
						return true;
				}
			}
			catch (JSONException e){}
		}
		
		return false;
	}
	
	/**
	 * Sends t=mm with the vote, the id and a hash of the rating followed by the id; rating 4 for
	 * id 17 hashes "417". A numeric reply is truncated, so "3.7" becomes 3. A non-numeric reply
	 * keeps the default 4. bdlId, cityId and mensaIndex are array positions in the cached main
	 * file.
	 */
	public void sendMensaRating(int mensaId, int bdlId, int cityId, int mensaIndex, int rating) throws Exception
	{
		String t = "mm";
		int newRating = 4;
		String hash = getDigest(Integer.toString(rating) + Integer.toString(mensaId));
		String URL = myContext.getString(R.string.voteUrl) + "?t=" + t + "&vote=" + Integer.toString(rating) + "&hash=" + hash + "&id=" + Integer.toString(mensaId);
		String response = streamToString(downloadStream(URL)).trim();
		if(!response.equals("failed") && !response.equals(""))
		{
			try
			{
				newRating = (int)Double.parseDouble(response);
			} catch (NumberFormatException e){}
			addMensaToFile(mensaId);
			updateMainFile(bdlId, cityId, mensaIndex, newRating);
		}
	}
	
	/**
	 * Same exchange as sendMensaRating with t=ml and a hash over the rating and meal id; a
	 * non-numeric reply keeps the default 0. The new rate is written into the cached menu at
	 * dayIndex and mealIndex.
	 */
	public void sendMealRating(int mensaId, int mealId, int dayIndex, int mealIndex, int rating) throws Exception
	{
		String t = "ml";
		int newRating = 0;
		String hash = getDigest(Integer.toString(rating) + Integer.toString(mealId));
		String URL = myContext.getString(R.string.voteUrl) + "?t=" + t + "&vote=" + Integer.toString(rating) + "&hash=" + hash + "&id=" + Integer.toString(mealId);
		String response = streamToString(downloadStream(URL)).trim();
		if(!response.equals("failed") && !response.equals(""))
		{
			try
			{
				newRating = (int)Double.parseDouble(response);
			} catch (NumberFormatException e){}
			addMealToFile(mealId);
			updateMensaMenu(mensaId, dayIndex, mealIndex, newRating);
		}
	}
	
	/**
	 * MD5 over the salt bytes followed by the data bytes, both in the default charset, giving 32
	 * lowercase hex characters.
	 */
	public String getDigest(String data) throws Exception
	{
		String saltString = "SALT_PLACEHOLDER";
		byte[] salt = saltString.getBytes();
		MessageDigest digest;
		digest = MessageDigest.getInstance("MD5");
		digest.update(salt);
		digest.update(data.getBytes());
		byte[] result = digest.digest();
		String resultString = "";
		// OR-ing with 0xFFFFFF00 makes the int negative, so toHexString always yields eight digits
		// and substring(6) keeps the last two; byte 0x0A gives "ffffff0a", then "0a".
		for (int i = 0; i < result.length; i++)
		{
			// pad each byte to two hex digits
			resultString += Integer.toHexString((result[i] & 0xFF) | 0xFFFFFF00).substring(6);
		}
		
		return resultString;
	}
	
	/**
	 * Stores {"mensen":[{"mensa_id":id},...]} under "ratedMensen" and appends one entry on each
	 * call; hasRated reads this list. A JSON error leaves the stored list unchanged.
	 */
	public void addMensaToFile(int mensaId)
	{
		try
		{
			String rateFile = prefs.getString("ratedMensen", null);
			JSONObject ratedMensen;
			if(rateFile != null)
				ratedMensen = new JSONObject(rateFile);
			else
				ratedMensen = new JSONObject();
		
			JSONArray jsonArray;
			if(rateFile != null)
				jsonArray = ratedMensen.getJSONArray("mensen");
			else
				jsonArray = new JSONArray();

			JSONObject mensa = new JSONObject();
			mensa.put("mensa_id", mensaId);
			jsonArray.put(mensa);
			ratedMensen.put("mensen", jsonArray);
		
			//saving json object to preferences
			editor.putString("ratedMensen", ratedMensen.toString());
			editor.commit();
		}
		catch (JSONException e) {}
	}
	
	/**
	 * "timestamp" is written only when the list is first created, so every meal added later shares
	 * that day; validMealsRating compares it with today, and deleteMealsRating drops the whole
	 * list.
	 */
	public void addMealToFile(int mealId)
	{
		try
		{
			String rateFile = prefs.getString("ratedMeals", null);
			JSONObject ratedMeals;
			if(rateFile != null)
				ratedMeals = new JSONObject(rateFile);
			else
				ratedMeals = new JSONObject();
		
			if(rateFile == null)
				ratedMeals.put("timestamp", today);
		
			JSONArray jsonArray;
			if(rateFile != null)
				jsonArray = ratedMeals.getJSONArray("meals");
			else
				jsonArray = new JSONArray();

			JSONObject meal = new JSONObject();
			meal.put("meal_id", mealId);
			jsonArray.put(meal);
			ratedMeals.put("meals", jsonArray);
		
			//saving json object to preferences
			editor.putString("ratedMeals", ratedMeals.toString());
			editor.commit();
		}
		catch (JSONException e) {}
	}
	
	/**
	 * Walks menu[bdlId].cities[cityId].mensas[mensaIndex], sets "rate", writes each level back
	 * into its parent and saves the whole document. An index out of range or a missing key throws
	 * JSONException, and the file is left unchanged.
	 */
	public void updateMainFile(int bdlId, int cityId, int mensaIndex, int newRating)
	{
		String mainList = readMainFile();
		try
		{
			JSONObject mainObject = new JSONObject(mainList);
			JSONArray states = mainObject.getJSONArray("menu");
			JSONObject bdlObject = states.getJSONObject(bdlId);
			JSONArray cityArray = bdlObject.getJSONArray("cities");
			JSONObject cityObject = cityArray.getJSONObject(cityId);
			JSONArray mensaArray = cityObject.getJSONArray("mensas");
			JSONObject mensaObject = mensaArray.getJSONObject(mensaIndex);
			
			//Updating rating
			mensaObject.put("rate", newRating);
			mensaArray.put(mensaIndex, mensaObject);
			cityObject.put("mensas", mensaArray);
			cityArray.put(cityId, cityObject);
			bdlObject.put("cities", cityArray);
			states.put(bdlId, bdlObject);
			mainObject.put("menu", states);
			
			SaveStringToFile(mainObject.toString(), Context.MODE_PRIVATE, myContext.getString(R.string.menuFile));
		}
		catch (JSONException e) {}
	}
	
	/**
	 * Walks menuList[dayIndex].daily_menu[0].meals[mealIndex], so only the first daily_menu entry
	 * of a day is ever patched. A JSON error leaves the file as it was.
	 */
	public void updateMensaMenu(int mensaId, int dayIndex, int mealIndex, int newRate)
	{
		String mensaMenu = readMenuFile(mensaId);
		try
		{
			JSONObject mensaMenuObject = new JSONObject(mensaMenu);
			JSONArray days = mensaMenuObject.getJSONArray("menuList");
			JSONObject dayObject = days.getJSONObject(dayIndex);
			JSONArray dailyMenuArray = dayObject.getJSONArray("daily_menu");
			JSONObject dailyMenuItem = dailyMenuArray.getJSONObject(0);
			JSONArray mealsArray = dailyMenuItem.getJSONArray("meals");
			JSONObject singleMeal = mealsArray.getJSONObject(mealIndex);
			
			singleMeal.put("rate", newRate);
			mealsArray.put(mealIndex, singleMeal);
			dailyMenuItem.put("meals", mealsArray);
			dailyMenuArray.put(0, dailyMenuItem);
			dayObject.put("daily_menu", dailyMenuArray);
			days.put(dayIndex, dayObject);
			mensaMenuObject.put("menuList", days);
			
			SaveStringToFile(mensaMenuObject.toString(), Context.MODE_PRIVATE, myContext.getString(R.string.mensaFile) + Integer.toString(mensaId));
			
		}
		catch (JSONException e) {}
	}
	
	/**
	 * Turns the cached news XML into {"news":[{"heading":..,"link":..},...]}, taking the text of
	 * the first title and link of each item, and writes it over the same news file. It must run
	 * once after each downloadNews: on a second run the file holds JSON, parsing fails and the
	 * method returns without changes.
	 */
	public void XMLToJSON()
	{
		String XML = readNewsFile();
		
		if (XML != null)
	    {
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	Document doc;
	    	
	    	try
	    	{
	    		DocumentBuilder db = dbf.newDocumentBuilder();
	    		InputSource is = new InputSource(new StringReader(XML));
	    		// A parse error returns at once and leaves the news file untouched.
	    		doc = db.parse(is);
	    	}
	    	catch (Exception e)
	    	{
	    		return;
	    	}

    	
	    	doc.getDocumentElement().normalize();
    	
	    	NodeList itemNodes = doc.getElementsByTagName("item");
	    	int newsItems = itemNodes.getLength();
	    	
	    	try
	    	{
	    		JSONObject newsObject = new JSONObject();
	    		JSONArray newsArrayItems = new JSONArray();
	    		for ( int i = 0; i < newsItems; i++)
	    		{
	    			Node tempNode = itemNodes.item(i);
	    			if (tempNode.getNodeType() == Node.ELEMENT_NODE)
	    			{
	    				Element newsElement = (Element) tempNode;
	    				Element tempElem = (Element) newsElement.getElementsByTagName("title").item(0);
	    				NodeList title = tempElem.getChildNodes();
	    				NodeList linkElementList = newsElement.getElementsByTagName("link");
	    				Element linkElement = (Element) linkElementList.item(0);
	    				NodeList link = linkElement.getChildNodes();
	    				JSONObject oneNewsItem = new JSONObject();
	    				// A title or link element with no child node gives "" instead of a value.
	    				oneNewsItem.put("heading", title.getLength() > 0 ? title.item(0).getNodeValue() : "");
	    				oneNewsItem.put("link", link.getLength() > 0 ? link.item(0).getNodeValue() : "");
	    				newsArrayItems.put(oneNewsItem);
	    			}
	    			newsObject.put("news", newsArrayItems);
	    			SaveStringToFile(newsObject.toString(), Context.MODE_PRIVATE, myContext.getString(R.string.newsFile));
	    		}
	    	} catch (JSONException e) {}
	    }
	}
	
	/**
	 * Uses the "" result of ReadStreamFromFile for a missing or unreadable file, so an empty file
	 * also counts as absent.
	 */
	public boolean newsFileExists()
	{
		return !(readNewsFile().equals(""));
	}
	
	/**
	 * True when no meal rating list is stored or its timestamp equals today. False when the list
	 * is from an earlier day or its JSON or timestamp cannot be read.
	 */
	public boolean validMealsRating()
	{
		boolean result = true;
		String rateFile = prefs.getString("ratedMeals", null);
		if(rateFile != null)
		{
			try {
				JSONObject myObject = new JSONObject(rateFile);
				long timeStamp = myObject.getLong("timestamp");
				if(timeStamp == today)
					return result;
			}
			catch (JSONException e)
			{
				return false;
			}
			result = false;
		}
		
		return result;        
	}
	
	/**
	 * Putting null for a key in SharedPreferences removes it, so later reads of "ratedMeals" get
	 * their null default and validMealsRating returns true.
	 */
	public void deleteMealsRating()
	{
		editor.putString("ratedMeals", null);
		editor.commit();
	}
	
	/**
	 * Keeps {"mensen":[12,5,...]} under "menusSaved", a list of plain ids; an id already present
	 * is skipped, and the commit happens only when one is added.
	 */
	public void addToMenusList(int mensaId)
	{
		String menusSaved = prefs.getString("menusSaved", null);
		JSONObject listFile;
		JSONArray myArray;
		
		try
		{
			if(menusSaved != null)
				listFile = new JSONObject(menusSaved);
			else
				listFile = new JSONObject();
			
			if(menusSaved != null)
			{
				myArray = listFile.getJSONArray("mensen");
			}
			else
			{
				myArray = new JSONArray();
			}
			
			boolean duplicateId = false;
			
			for(int i = 0; i < myArray.length(); i++)
			{
				int tempId = myArray.getInt(i);
				if(tempId == mensaId)
					duplicateId = true;
			}

			if(!duplicateId)
			{
				myArray.put(mensaId);
				listFile.put("mensen", myArray);
				
				editor.putString("menusSaved", listFile.toString());
				editor.commit();
			}
			
		}
		catch(JSONException e) {}
	}
	
	/**
	 * The hash covers the mensa id followed by today's midnight seconds, so the same report
	 * produces a different hash each day. The reply is read to the end and discarded.
	 */
	public void reportError(int mensaId) throws Exception
	{
		String t = "uf";
		String hash = getDigest(Integer.toString(mensaId) + Long.toString(today));
		String URL = myContext.getString(R.string.feedbackUrl) + "?t=" + t + "&mensaid=" + Integer.toString(mensaId) + "&hash=" + hash;
		streamToString(downloadStream(URL));
	}
	
	/**
	 * Builds "day.month.year" for now and for the given seconds in the default time zone and
	 * compares the two; month gets +1 because Calendar months start at 0. Any moment of the same
	 * local date matches.
	 */
	public boolean todayCheck(Long timeStamp)
	{
		GregorianCalendar aDate = new GregorianCalendar();
		String systemDateString = Integer.toString(aDate.get(Calendar.DAY_OF_MONTH)) + "." + Integer.toString(aDate.get(Calendar.MONTH)+1) + "." + Integer.toString(aDate.get(Calendar.YEAR));
		aDate.setTimeInMillis(timeStamp * 1000);
		String serverDateString = Integer.toString(aDate.get(Calendar.DAY_OF_MONTH)) + "." + Integer.toString(aDate.get(Calendar.MONTH)+1) + "." + Integer.toString(aDate.get(Calendar.YEAR));
		return (systemDateString.equalsIgnoreCase(serverDateString));	
	}
}
