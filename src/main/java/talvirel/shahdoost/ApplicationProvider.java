/*
 * Keeps the app's shared constants (timings, service endpoints, price item keys and preference
 * names) and wraps one private SharedPreferences store and one news text file behind typed getters
 * and setters. The constructor takes a Context, keeps its application context, opens the
 * preference file named by PREFERENCE_KEY and builds the news file path, so it must run before any
 * other instance method. Display rows (PRF_ITEM_*) store item keys (PRM_*), and item keys store
 * prices, all in the same store; getItemTitle maps an item key to a string resource. Each setter
 * commits its write before returning.
 */
package talvirel.shahdoost;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import talvirel.shahdoost.library.SecurityTools;

public class ApplicationProvider extends Application {
	
	//time parametr client
	public static int TIME_VERY_FAST = 1000;
	public static int TIME_FAST = 3000;
	public static int TIME_NORMAL = 60000;
	public static int TIME_SLOW = 25000;	
	public static int TIME_FETCH_DATA = 60000;	
	public static int HTTP_TIMEOUT = 3000;
	public static int TIME_FETCH_NEWS = 60 * 60 * 1000; //one hour
	public static int TIME_FETCH_MESSAGE = 30000; //thirty second
	public static int TIME_REFRESH_NOTIFICATIN = 30000; //thirty second

	public static int TIME_THREE_SECONDS = 3000;
	public static int TIME_FIVE_SECONDS = 5000;
	public static int TIME_TEN_SECONDS = 10000;
	public static int TIME_THIRTY_SECONDS = 30000;
	public static int TIME_ONE_MINUTE = 60 * 1000;
	/**
	 * All times here count milliseconds, as TIME_ONE_MINUTE = 60 * 1000 shows; the products below
	 * work out the same way, e.g. 60 * 5000 = 300000 for five minutes and 60000 * 60 = 3600000 for
	 * an hour.
	 */
	public static int TIME_FIVE_MINUTES = 60 * 5000;
	public static int TIME_TEN_MINUTES = 60 * 10000;
	public static int TIME_FIFTEEN_MINUTES = 60 * 15000;
	public static int TIME_THIRTY_MINUTES = 60 * 30000;
	public static int TIME_ONE_HOUR = 60000 * 60;
	
	
	public static String WS_URL = "http://www.tala.ir/webservice/price_live.php?mode=ajax&a=1";
	public static String SMS_CENTER = "+989120000000";
	/**
	 * Address of the app's own web service, from which WebServices builds its URLs.
	 */
	public static String WCF_HOST = "203.0.113.10";

	public static int NOTIFICATION_ID = 77;

	/**
	 * These keys serve three roles: preference keys under which prices are stored, values stored
	 * in the row preferences, and substrings matched by getItemTitle.
	 */
	public static  String PRM_OUNCE = "Ounce";
	public static  String PRM_BAZARTEHRAN = "BazarTehran";
	public static  String PRM_GERAM18 = "Geram18";
	public static  String PRM_GERAM24 = "Geram24";
	public static  String PRM_SEKKE_GAD = "SekkeGad";
	public static  String PRM_SEKKE_JAD = "SekkeJad";
	public static  String PRM_SEKKE_NIM = "SekkeNim";
	public static  String PRM_SEKKE_ROB = "SekkeRob";
	public static  String PRM_SEKKE_GRM = "SekkeGrm";
	public static  String PRM_DOLAR_TAFAVOT = "DolarTafavot";
	public static  String PRM_SILVER = "Silver";
	public static  String PRM_OIL = "Oil";
	public static  String PRM_NEWS = "news";
	/**
	 * Preference key for the update-time list written by setUpdateTime.
	 */
	public static  String PRM_UPDATE_TIME = "DateAM";
	
	
	public static  String PRF_MOBILE_NUMBER = "mobile_number";
	public static  String PRF_AUTHENTICATE_CODE = "authenticate_code";
	public static  String PRF_IS_ACCEPT_AGREEMENT = "accept_agreement";
	
	/**
	 * Row keys whose stored value is an item key; getStringContentValue supplies a default item
	 * for each when nothing is stored.
	 */
	public static  String PRF_ITEM_GOLD_ROW1 = "item_gold_row1";
	public static  String PRF_ITEM_GOLD_ROW2 = "item_gold_row2";
	public static  String PRF_ITEM_GOLD_ROW3 = "item_gold_row3";
	public static  String PRF_ITEM_GOLD_ROW4 = "item_gold_row4";

	public static  String PRF_ITEM_COIN_ROW1 = "item_coin_row1";
	public static  String PRF_ITEM_COIN_ROW2 = "item_coin_row2";
	public static  String PRF_ITEM_COIN_ROW3 = "item_coin_row3";
	public static  String PRF_ITEM_COIN_ROW4 = "item_coin_row4";
	public static  String PRF_ITEM_COIN_ROW5 = "item_coin_row5";
	
	public static  String PRF_ITEM_OTHER_ROW1 = "item_other_row1";
	public static  String PRF_ITEM_OTHER_ROW2 = "item_other_row2";
	public static  String PRF_ITEM_OTHER_ROW3 = "item_other_row3";
	
	public static  String PRF_NEED_ACTIVE = "need_active";	
	public static  String PRF_HAS_INTERNET = "has_internet";
	public static  String PRF_REMAIN_ACCOUNT = "remain_account";
	public static  String PRF_AD_CONTENT = "ad_content";
	
	public static  String PRF_LOCKSCREEN_ITEM = "lockscreen_item";

	
	/**
	 * Only defers to the base class; the fields below are set in the Context constructor, not
	 * here.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public static  String PREFERENCE_KEY = "talvirel_application";
	private String newsFilePath;
	private SharedPreferences preferences;
	private Context appContext;

	/**
	 * The application context is used for preferences, files and resources, so the instance does
	 * not hold on to the context that was passed in.
	 */
	public ApplicationProvider(Context context){
		appContext = context.getApplicationContext();
		preferences = appContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);	
		newsFilePath = appContext.getFilesDir().getPath() + "/news.txt";
	}
	
	/**
	 * Picks a default by substring match on the key, then reads the stored string. Keys that match
	 * no row default to "0". The checks are not chained, but no two row keys contain one another,
	 * so at most one applies. Example: getItemRow("item_gold_row2") with nothing stored returns
	 * "Ounce", and getPrice("Ounce") with nothing stored returns "0".
	 */
	private String getStringContentValue(String paramName){
		
		String defaultValue = "0";
		
		if (paramName.contains(PRF_ITEM_COIN_ROW1))
			defaultValue = PRM_SEKKE_GAD;

		if (paramName.contains(PRF_ITEM_COIN_ROW2))
			defaultValue = PRM_SEKKE_JAD;
		
		if (paramName.contains(PRF_ITEM_COIN_ROW3))
			defaultValue = PRM_SEKKE_NIM;
		
		if (paramName.contains(PRF_ITEM_COIN_ROW4))
			defaultValue = PRM_SEKKE_ROB;

		if (paramName.contains(PRF_ITEM_COIN_ROW5))
			defaultValue = PRM_SEKKE_GRM;
		
		
		if (paramName.contains(PRF_ITEM_GOLD_ROW1))
			defaultValue = PRM_BAZARTEHRAN;

		if (paramName.contains(PRF_ITEM_GOLD_ROW2))
			defaultValue = PRM_OUNCE;
		
		if (paramName.contains(PRF_ITEM_GOLD_ROW3))
			defaultValue = PRM_GERAM18;
		
		if (paramName.contains(PRF_ITEM_GOLD_ROW4))
			defaultValue = PRM_GERAM24;


		if (paramName.contains(PRF_ITEM_OTHER_ROW1))
			defaultValue = PRM_DOLAR_TAFAVOT;

		if (paramName.contains(PRF_ITEM_OTHER_ROW2))
			defaultValue = PRM_OIL;
		
		if (paramName.contains(PRF_ITEM_OTHER_ROW3))
			defaultValue = PRM_SILVER;

		
		
		String contentValue = preferences.getString(paramName, defaultValue);
		return contentValue;
	}
	/**
	 * commit() writes the change before returning. Every setter in the class goes through one of
	 * these three helpers.
	 */
	private void setStringContentValue(String paramName, String value){
		SharedPreferences.Editor prefEditor = preferences.edit();	
		prefEditor.putString(paramName, value);
		prefEditor.commit();
	}

	
	private void setIntContentValue(String paramName, int value){
		SharedPreferences.Editor prefEditor = preferences.edit();	
		prefEditor.putInt(paramName, value);
		prefEditor.commit();
	}
	/**
	 * Unset ints read as 0.
	 */
	private int getIntContentValue(String paramName){
		
		int contentValue = preferences.getInt(paramName, 0);
		return contentValue;
	}
	
	
	/**
	 * Unset booleans read as false, so the agreement, activation and internet flags start out
	 * false.
	 */
	private boolean getBooleanContentValue(String paramName){
		boolean contentValue = preferences.getBoolean(paramName, false);
		return contentValue;		
		
	}
	private void setBooleanContentValue(String paramName, boolean value){
		SharedPreferences.Editor prefEditor = preferences.edit();	
		prefEditor.putBoolean(paramName, value);
		prefEditor.commit();
	}
	
	
	/**
	 * Replaces the whole file with newsTitles, encoded in the platform default charset, which
	 * getNews also uses to decode. Any exception is printed and swallowed, so the caller cannot
	 * tell whether the write happened.
	 */
	public void setNews(String newsTitles)
	{
		try
		{
			File newsFile = new File(newsFilePath);
			if ( !newsFile.exists())
				newsFile.createNewFile();
			
			FileOutputStream fileOutputStream = new FileOutputStream(newsFile);
			try {
				fileOutputStream.write(newsTitles.getBytes());
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
			Log.i("setNews", String.valueOf(newsTitles.length()));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Returns an empty list when the file is absent or reading fails. Otherwise it reads the whole
	 * file into one buffer sized by available() and splits it on ':'. Example: "A:B:C" gives [A,
	 * B, C]. "A:B:" gives [A, B], since split drops trailing empty strings. An empty file gives a
	 * single empty string, and a title containing ':' comes back as two entries.
	 */
	public List<String> getNews()
	{
		List<String> result;
		try
		{
			File newsFile = new File(newsFilePath);
			if ( !newsFile.exists()){
				result = new Vector<String>();
			}
			else{
				FileInputStream fileInputStream = new FileInputStream(newsFile);
				int length = fileInputStream.available();
				byte[] buffer = new byte[length];
				fileInputStream.read(buffer);
				fileInputStream.close();
	
				result = new Vector<String>();
				result.addAll(Arrays.asList(new String(buffer).split(":")));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			result = new Vector<String>();
		}
		return result;
	}

	
	public void setMobileNumber(String mobileNumber){
		setStringContentValue(PRF_MOBILE_NUMBER, mobileNumber);
	}
	public String getMobileNumber(){
		String mobileNumber = getStringContentValue(PRF_MOBILE_NUMBER);
		return mobileNumber;
	}
	/**
	 * Builds the ID on each call from the "MO-" prefix and SecurityTools.GetUniqueID; it is not
	 * stored in preferences.
	 */
	public String getDeviceID(){
		String deviceID = "MO-" + SecurityTools.GetUniqueID(appContext);
		return deviceID;
	}
	
	
	public void setAuthenticateCode(String authCode){
		setStringContentValue(PRF_AUTHENTICATE_CODE, authCode);
	}
	/**
	 * Returns "0" when no code has been stored.
	 */
	public String getAuthenticateCode(){
		String authCode = getStringContentValue(PRF_AUTHENTICATE_CODE);
		return authCode;
	}
	
	public void setIsAcceptAgreement(boolean isAccept){
		setBooleanContentValue(PRF_IS_ACCEPT_AGREEMENT, isAccept);
	}
	public boolean getIsAcceptAgreement(){
		boolean isAccept = getBooleanContentValue(PRF_IS_ACCEPT_AGREEMENT);
		return isAccept;
	}

	
	
	/**
	 * The item key itself is the preference key, so this reads the same entry as getItemPrice, and
	 * an unset price reads as "0".
	 */
	public String getPrice(String itemName){
		String priceItem = getStringContentValue(itemName);
		return priceItem;
	}
	
	public void setPrice(String itemName, String price){
		setStringContentValue(itemName, price);
	}

	
	
	/**
	 * Reads the same store as getPrice; only the key passed in decides whether the value is an
	 * item key or a price.
	 */
	public String getItemRow(String itemName){
		String itemRowID = getStringContentValue(itemName);
		return itemRowID;
	}

	public void setItemRow(String itemName, String value){
		setStringContentValue(itemName, value);
	}
	
	/**
	 * Falls back to the app name. The first key found as a substring, in the order below, picks
	 * the title.
	 */
	public String getItemTitle(String itemKey){
		String itemTitle = appContext.getString(R.string.app_name);
		
		if (itemKey.contains(PRM_BAZARTEHRAN))
			itemTitle = appContext.getString(R.string.bazartehran);
		else if (itemKey.contains(PRM_OUNCE))
			itemTitle = appContext.getString(R.string.ounce);
		else if (itemKey.contains(PRM_GERAM18))
			itemTitle = appContext.getString(R.string.geram18);
		else if (itemKey.contains(PRM_GERAM24))
			itemTitle = appContext.getString(R.string.geram24);

		else if (itemKey.contains(PRM_SEKKE_GAD))
			itemTitle = appContext.getString(R.string.sekke_gad);
		else if (itemKey.contains(PRM_SEKKE_JAD))
			itemTitle = appContext.getString(R.string.sekke_jad);
		else if (itemKey.contains(PRM_SEKKE_NIM))
			itemTitle = appContext.getString(R.string.sekke_nim);
		else if (itemKey.contains(PRM_SEKKE_ROB))
			itemTitle = appContext.getString(R.string.sekke_rob);
		else if (itemKey.contains(PRM_SEKKE_GRM))
			itemTitle = appContext.getString(R.string.sekke_grm);

		else if (itemKey.contains(PRM_DOLAR_TAFAVOT))
			itemTitle = appContext.getString(R.string.dolar_tafavot);
		else if (itemKey.contains(PRM_SILVER))
			itemTitle = appContext.getString(R.string.silver);
		else if (itemKey.contains(PRM_OIL))
			itemTitle = appContext.getString(R.string.oil);

		return itemTitle;
	}
	
	public void setItemPrice(String itemKey, String itemPrice){
		setStringContentValue(itemKey, itemPrice);
	}
	public String getItemPrice(String itemKey){
		return getStringContentValue(itemKey);
	}

	public int getRefreshItemTime()
	{
		// Fixed at TIME_TEN_SECONDS, and it does not read any preference.
		return TIME_TEN_SECONDS;
	}

	
	/**
	 * Joins the values with a trailing ';'. Example: ["a", "b"] is stored as "a;b;", and
	 * getUpdateTime returns ["a", "b"], since split drops the trailing empty string. A value that
	 * contains ';' comes back split into parts.
	 */
	public void setUpdateTime(String[] value){
		String newValue = "";
		
		for (int i = 0;  i < value.length; i++) {
			newValue += value[i] + ";";
		}
		
		setStringContentValue(PRM_UPDATE_TIME, newValue);
	}
	/**
	 * With nothing stored this splits the "0" default and returns ["0"].
	 */
	public String[] getUpdateTime(){
		String[] updateTime = getStringContentValue(PRM_UPDATE_TIME).split(";");
		return updateTime;
	}
	
	/**
	 * Overwrites all twelve row choices with fixed items, one commit per row.
	 */
	public void setDefaultSetting(){
	
		setItemRow(PRF_ITEM_COIN_ROW1, PRM_SEKKE_GAD);
		setItemRow(PRF_ITEM_COIN_ROW2, PRM_SEKKE_JAD);
		setItemRow(PRF_ITEM_COIN_ROW3, PRM_SEKKE_NIM);
		setItemRow(PRF_ITEM_COIN_ROW4, PRM_SEKKE_ROB);
		setItemRow(PRF_ITEM_COIN_ROW5, PRM_SEKKE_GRM);
		
		setItemRow(PRF_ITEM_GOLD_ROW1, PRM_OUNCE);
		setItemRow(PRF_ITEM_GOLD_ROW2, PRM_BAZARTEHRAN);
		setItemRow(PRF_ITEM_GOLD_ROW3, PRM_GERAM18);
		setItemRow(PRF_ITEM_GOLD_ROW4, PRM_GERAM24);

		setItemRow(PRF_ITEM_OTHER_ROW1, PRM_DOLAR_TAFAVOT);
		setItemRow(PRF_ITEM_OTHER_ROW2, PRM_OIL);
		setItemRow(PRF_ITEM_OTHER_ROW3, PRM_SILVER);

	}
	
	public boolean getNeedActive(){
		boolean needActive = getBooleanContentValue(PRF_NEED_ACTIVE);
		return needActive;
	}
	public void setNeedActive(boolean needActive){
		setBooleanContentValue(PRF_NEED_ACTIVE, needActive);
	}

	public boolean getHasInternet(){
		boolean hasInternet = getBooleanContentValue(PRF_HAS_INTERNET);
		return hasInternet;
	}
	public void setHasInternet(boolean hasInternet){
		setBooleanContentValue(PRF_HAS_INTERNET, hasInternet);
	}

	/**
	 * Reads 0 until a value is set.
	 */
	public int getRemainAccount(){
		int remainAccount = getIntContentValue(PRF_REMAIN_ACCOUNT);
		return remainAccount;
	}
	public void setRemainAccount(int remainAccount){
		setIntContentValue(PRF_REMAIN_ACCOUNT, remainAccount);
	}

	
	/**
	 * Returns "0" when no ad content is stored.
	 */
	public String getAdContent(){
		String adContent = getStringContentValue(PRF_AD_CONTENT);
		return adContent;
	}
	public void setAdContent(String adContent){
		setStringContentValue(PRF_AD_CONTENT, adContent);
	}

	/**
	 * Two lookups: PRF_LOCKSCREEN_ITEM holds an item key, and that key holds the price. When
	 * nothing is chosen, the item reads as "0" and the price lookup under key "0" also returns
	 * "0".
	 */
	public String getLockScreenPrice(){
		String lockScreenItem = getStringContentValue(PRF_LOCKSCREEN_ITEM);
		String price = getPrice(lockScreenItem);
		return price;		
	}

	/**
	 * When no lock-screen item is stored, getItemTitle("0") matches nothing and returns the app
	 * name.
	 */
	public String getLockScreenTitle(){
		String lockScreenItem = getStringContentValue(PRF_LOCKSCREEN_ITEM);
		String title = getItemTitle(lockScreenItem);
		
		return title;
	}

}
