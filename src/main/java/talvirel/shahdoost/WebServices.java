/*
 * Client for a set of HTTP JSON services, plus a news feed and an ad download. Each public method
 * first probes TEST_URL on the calling thread and records the outcome in ApplicationProvider. Only
 * if that probe succeeds does it run the request on a new worker thread. Every method except
 * fetchNews joins that thread, so the call blocks until the response or a timeout. Responses are
 * stripped of double quotes and trimmed, then either stored through ApplicationProvider (news,
 * prices, ad content, need-active flag), saved as messages, or handed back through the fields
 * isComplete, remainTime and result that the worker writes and the caller reads after the join.
 */
package talvirel.shahdoost;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

import talvirel.shahdoost.data.MessageDataSource;
import talvirel.shahdoost.library.Tools;
import talvirel.shahdoost.model.Message;
import talvirel.shahdoost.model.UserDetail;

/**
 * Each instance owns its own ApplicationProvider. The fields isComplete, remainTime and result are
 * instance state shared with the worker threads, so two calls on the same instance can overwrite
 * each other's values.
 */
public class WebServices {
	/**
	 * Outcome of setDeviceID. The worker thread writes it and the caller reads it after the join.
	 */
	private boolean isComplete;
	/**
	 * Starts at -1 and holds the last value parsed from GetRemainAccountTime. When a later request
	 * is skipped or fails, the previous value remains.
	 */
	private int remainTime = -1;
	/**
	 * Service file names that fill the first %s of WCF_URL.
	 */
	private final String WCF_METHOD_AUTHENTICATE = "Authenticate.svc",
			WCF_METHOD_REGISTRATION = "Registration.svc",
			WCF_METHOD_MESSAGE = "Message.svc";
	/**
	 * Fill both placeholders with String.format. For example, the service Registration.svc and the
	 * operation SetDeviceID give the path /Services/Registration.svc/SetDeviceID on WCF_HOST.
	 */
	private final String WCF_URL = "http://" + ApplicationProvider.WCF_HOST + "/Services/%s/%s";
	/**
	 * Page probed before each request to decide whether the network is reachable at all.
	 */
	private final String TEST_URL = "http://" + ApplicationProvider.WCF_HOST + "/test.html";
	/**
	 * Milliseconds, used for both the connection timeout and the socket read timeout. A request
	 * can therefore wait up to 20 seconds to connect and up to 20 seconds between reads.
	 */
	private int TIME_OUT = 20000;
	/**
	 * Body of the last GetImportantMessage response. It starts empty, and getImportantMessage
	 * returns whatever it holds, including an older value when the request is skipped or fails.
	 */
	private String result = "";
	String adURL = "";
	private ApplicationProvider appProvider;

	/**
	 * Builds the ApplicationProvider through which every method reads the gating flags and stores
	 * its results.
	 */
	public WebServices(Context context) {
		appProvider = new ApplicationProvider(context);
	}

	/**
	 * Unlike the other methods, the worker is started and not joined, so this returns at once. The
	 * news reaches appProvider later, on the worker thread.
	 */
	public void fetchNews() {
		boolean hasInternet = Tools.isURLAvailable(TEST_URL);
		appProvider.setHasInternet(hasInternet);
		if (hasInternet) {
			Thread thrDoAction = new Thread(new Runnable() {
				public void run() {
					// Fallback title that is stored if anything in the try block throws. newTitle
					// is only cleared after the body has been read.
					String newTitle = "پارس نمونه:پایگاه نمونه";
					try {
						String wsURL = "http://news.example/webservice/price_talvirel.php?mode=newsajax";
						HttpGet httpGet = new HttpGet(wsURL);

						HttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, TIME_OUT);
						HttpConnectionParams.setSoTimeout(httpParameters,
								TIME_OUT);

						HttpClient httpClient = new DefaultHttpClient(
								httpParameters);

						HttpResponse response = httpClient.execute(httpGet);

						HttpEntity getResponseEntity = response.getEntity();
						char[] buffer = EntityUtils.toString(getResponseEntity,
								HTTP.UTF_8).toCharArray();

						// Each response line becomes one title, and every title is followed by a
						// colon. For example, the body "a\nb" gives "a:b:", with a trailing colon.
						String[] newsTitle = (new String(buffer))
								.split("\n");
						newTitle = "";
						List<String> newTitles = Arrays.asList(newsTitle);
						for (String nTitle : newTitles) {
							newTitle += nTitle + ":";
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Sits outside the try block, so it runs on both success and failure, storing
					// either the joined titles or the fallback.
					appProvider.setNews(newTitle);
				}
			});
			thrDoAction.start();
		}
	}

	/**
	 * Sends the phone number to SendActivationCode and blocks until the worker ends. The response
	 * is only logged and nothing is returned.
	 */
	public void getActivationCode(final String mobileNumber) {
		boolean hasInternet = Tools.isURLAvailable(TEST_URL);
		appProvider.setHasInternet(hasInternet);
		if (hasInternet) {
			Thread thrDoAction = new Thread(new Runnable() {
				public void run() {
					try {
						String WCF_ENDPOINT = "SendActivationCode";
						HttpPost httpMethod = new HttpPost(String.format(
								WCF_URL, WCF_METHOD_REGISTRATION, WCF_ENDPOINT));

						httpMethod.setHeader("Accept", "application/json");
						httpMethod.setHeader("Content-type", "application/json");

						JSONStringer jsonMobileClient = new JSONStringer()
								.object().key("phoneNumber")
								.value(mobileNumber).endObject();

						Log.i("getActivationCode:Parameter",
								jsonMobileClient.toString());

						StringEntity seMobileClient = new StringEntity(
								jsonMobileClient.toString());

						httpMethod.setEntity(seMobileClient);

						HttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, TIME_OUT);
						HttpConnectionParams.setSoTimeout(httpParameters,
								TIME_OUT);

						HttpClient httpClient = new DefaultHttpClient(
								httpParameters);

						HttpResponse response = httpClient.execute(httpMethod);

						HttpEntity getResponseEntity = response.getEntity();
						char[] buffer = EntityUtils.toString(getResponseEntity,
								HTTP.UTF_8).toCharArray();

						// Every double quote becomes a space before trimming. A JSON string
						// response therefore loses its surrounding quotes, but any inner quotes
						// turn into spaces.
						String result = new String(buffer).replace('"', ' ')
								.trim();
						if (result.length() <= 0)
							result = "None";
						Log.i("getActivationCode:Result", result);
						// The worker pauses after a successful call. Because the caller joins, the
						// caller is held up by the same amount. If an exception is thrown earlier,
						// the pause is skipped.
						Thread.sleep(ApplicationProvider.TIME_THREE_SECONDS);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			thrDoAction.start();
			try {
				// The join makes the method synchronous. An interruption while waiting is only
				// printed, and the method returns.
				thrDoAction.join();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Always returns a non-null UserDetail. Its fields are filled only when the server answers
	 * with a non-empty body; otherwise they keep whatever a new UserDetail holds.
	 */
	public UserDetail sendActivationCode(final String mobileNumber,
			final String activeCode) {
		// Declared final so the anonymous worker can fill it. The caller reads it only after the
		// join.
		final UserDetail userDetail = new UserDetail();
		boolean hasInternet = Tools.isURLAvailable(TEST_URL);
		appProvider.setHasInternet(hasInternet);
		if (hasInternet) {
			Thread thrDoAction = new Thread(new Runnable() {
				public void run() {
					try {
						String WCF_ENDPOINT = "UserActivation";
						HttpPost httpMethod = new HttpPost(String.format(
								WCF_URL, WCF_METHOD_REGISTRATION, WCF_ENDPOINT));

						httpMethod.setHeader("Accept", "application/json");
						httpMethod.setHeader("Content-type", "application/json");

						JSONStringer jsonMobileClient = new JSONStringer()
								.object().key("phoneNumber")
								.value(mobileNumber).key("activationCode")
								.value(activeCode).endObject();

						// the activation code is kept out of the log
						Log.i("sendActivationCode:Parameter", mobileNumber);

						StringEntity seMobileClient = new StringEntity(
								jsonMobileClient.toString());

						httpMethod.setEntity(seMobileClient);

						HttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, TIME_OUT);
						HttpConnectionParams.setSoTimeout(httpParameters,
								TIME_OUT);

						HttpClient httpClient = new DefaultHttpClient(
								httpParameters);

						HttpResponse response = httpClient.execute(httpMethod);

						HttpEntity getResponseEntity = response.getEntity();
						char[] buffer = EntityUtils.toString(getResponseEntity,
								HTTP.UTF_8).toCharArray();
						String result = new String(buffer).replace('"', ' ')
								.trim();
						Log.i("sendActivationCode:Result",
								(result.length() > 0) ? result : "None");

						// The emptiness test uses the quote-stripped text, but the parse uses the
						// raw buffer so the JSON quotes stay intact. Each getString throws on a
						// missing key, and setters that ran before it keep their values. For
						// example, if MobileDeviceID is absent, the names are set and the last two
						// fields are not.
						if (!result.equals("")) {
							JSONObject jsonResult = new JSONObject(new String(
									buffer));

							userDetail.setFirstName(jsonResult
									.getString("FirstName"));
							userDetail.setLastName(jsonResult
									.getString("LastName"));
							userDetail.setMobileDeviceID(jsonResult
									.getString("MobileDeviceID"));
							userDetail.setPhoneNumber(jsonResult
									.getString("PhoneNumber"));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			thrDoAction.start();

			try {
				thrDoAction.join();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return userDetail;
	}

	/**
	 * Sends the names nested under a "userDetail" key, unlike the flat bodies of the other calls.
	 * The response is only logged.
	 */
	public void setUserDetail(final String mobileNumber,
			final String firstName, final String lastName) {
		boolean hasInternet = Tools.isURLAvailable(TEST_URL);
		appProvider.setHasInternet(hasInternet);
		if (hasInternet) {
			Thread thrDoAction = new Thread(new Runnable() {
				public void run() {
					try {
						String WCF_ENDPOINT = "SetUserDetail";
						HttpPost httpMethod = new HttpPost(String.format(
								WCF_URL, WCF_METHOD_REGISTRATION, WCF_ENDPOINT));

						httpMethod.setHeader("Accept", "application/json");
						httpMethod.setHeader("Content-type", "application/json");

						JSONStringer jsonUserDetail = new JSONStringer()
								.object().key("userDetail").object()
								.key("FirstName").value(firstName)
								.key("LastName").value(lastName)
								.key("PhoneNumber").value(mobileNumber)
								.endObject().endObject();

						Log.i("setUserDetail:Parameter", jsonUserDetail.toString());

						// This body is encoded as UTF-8 explicitly. The other requests in this
						// class use the single-argument StringEntity constructor, which applies
						// the library's default charset.
						StringEntity seMobileClient = new StringEntity(
								jsonUserDetail.toString(), HTTP.UTF_8);

						httpMethod.setEntity(seMobileClient);

						HttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, TIME_OUT);
						HttpConnectionParams.setSoTimeout(httpParameters,
								TIME_OUT);

						HttpClient httpClient = new DefaultHttpClient(
								httpParameters);

						HttpResponse response = httpClient.execute(httpMethod);

						HttpEntity getResponseEntity = response.getEntity();
						char[] buffer = EntityUtils.toString(getResponseEntity,
								HTTP.UTF_8).toCharArray();
						String result = new String(buffer).replace('"', ' ')
								.trim();
						if (result.length() <= 0)
							result = "None";
						Log.i("setUserDetail:Result", result);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			thrDoAction.start();
			try {
				thrDoAction.join();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when the quote-stripped response is exactly "true". Being offline, a
	 * failure, or any other answer yields false.
	 */
	public boolean setDeviceID(final String mobileNumber, final String deviceID) {
		// Reset on every call, so a true left over from an earlier call cannot be returned when
		// the probe fails.
		isComplete = false;
		boolean hasInternet = Tools.isURLAvailable(TEST_URL);
		appProvider.setHasInternet(hasInternet);
		if (hasInternet) {
			Thread thrDoAction = new Thread(new Runnable() {
				public void run() {
					try {
						String WCF_ENDPOINT = "SetDeviceID";
						HttpPost httpMethod = new HttpPost(String.format(
								WCF_URL, WCF_METHOD_REGISTRATION, WCF_ENDPOINT));

						httpMethod.setHeader("Accept", "application/json");
						httpMethod.setHeader("Content-type", "application/json");

						JSONStringer jsonWCFParameter = new JSONStringer()
								.object().key("phoneNumber")
								.value(mobileNumber).key("deviceID")
								.value(deviceID).endObject();

						Log.i("setDeviceID:Parameter", jsonWCFParameter.toString());

						StringEntity seMobileClient = new StringEntity(
								jsonWCFParameter.toString());

						httpMethod.setEntity(seMobileClient);

						HttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, TIME_OUT);
						HttpConnectionParams.setSoTimeout(httpParameters,
								TIME_OUT);

						HttpClient httpClient = new DefaultHttpClient(
								httpParameters);

						HttpResponse response = httpClient.execute(httpMethod);

						HttpEntity getResponseEntity = response.getEntity();
						char[] buffer = EntityUtils.toString(getResponseEntity,
								HTTP.UTF_8).toCharArray();
						String result = new String(buffer).replace('"', ' ')
								.trim();
						Log.i("setDeviceID:Result", (result.length() > 0) ? result : "None");

						if (result.equals("true"))
							isComplete = true;
						else
							isComplete = false;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			thrDoAction.start();
			try {
				thrDoAction.join();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return isComplete;
	}

	/**
	 * Does nothing, not even the reachability probe, unless the agreement is accepted and the
	 * remaining account is above zero.
	 */
	public void getPriceList(final String mobileNumber, final String deviceID) {
		if (appProvider.getIsAcceptAgreement()
				&& appProvider.getRemainAccount() > 0) {
			boolean hasInternet = Tools.isURLAvailable(TEST_URL);
			appProvider.setHasInternet(hasInternet);
			if (hasInternet) {
				Thread thrDoAction = new Thread(new Runnable() {
					public void run() {
						try {
							String WCF_ENDPOINT = "GetPriceList";
							HttpPost httpMethod = new HttpPost(String.format(
									WCF_URL, WCF_METHOD_AUTHENTICATE,
									WCF_ENDPOINT));

							httpMethod.setHeader("Accept", "application/json");
							httpMethod.setHeader("Content-type",
									"application/json");

							JSONStringer jsonMobileClient = new JSONStringer()
									.object().key("phoneNumber")
									.value(mobileNumber).key("deviceID")
									.value(deviceID).endObject();

							Log.i("getPriceList:Parameter", jsonMobileClient.toString());

							StringEntity seMobileClient = new StringEntity(
									jsonMobileClient.toString());

							httpMethod.setEntity(seMobileClient);

							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, TIME_OUT);
							HttpConnectionParams.setSoTimeout(httpParameters,
									TIME_OUT);

							HttpClient httpClient = new DefaultHttpClient(
									httpParameters);

							HttpResponse response = httpClient
									.execute(httpMethod);

							HttpEntity getResponseEntity = response.getEntity();
							char[] buffer = EntityUtils.toString(getResponseEntity,
									HTTP.UTF_8).toCharArray();
							String result = new String(buffer).replace('"', ' ')
									.trim();
							Log.i("getPriceList:Result", (result.length() > 0) ? result : "None");

							// An empty body skips parsing. The raw buffer is parsed because the
							// stripped text no longer contains JSON quotes.
							if (result.length() > 0) {
								JSONObject jsonResult = new JSONObject(
										new String(buffer));

								// PRM_BAZARTEHRAN acts as the marker that a price set is present.
								// After it, each getString throws on a missing key and stops the
								// sequence, and prices stored before that point stay stored.
								if (jsonResult.has(
										ApplicationProvider.PRM_BAZARTEHRAN)) {
									String parameterName = ApplicationProvider.PRM_BAZARTEHRAN;
									appProvider.setItemPrice(parameterName,
											jsonResult.getString(parameterName));

									parameterName = ApplicationProvider.PRM_DOLAR_TAFAVOT;
									appProvider.setItemPrice(parameterName,
											jsonResult.getString(parameterName));

									parameterName = ApplicationProvider.PRM_GERAM18;
									appProvider.setItemPrice(parameterName,
											jsonResult.getString(parameterName));

									parameterName = ApplicationProvider.PRM_GERAM24;
									appProvider.setItemPrice(parameterName,
											jsonResult.getString(parameterName));

									parameterName = ApplicationProvider.PRM_OIL;
									appProvider.setItemPrice(parameterName,
											jsonResult.getString(parameterName));

									parameterName = ApplicationProvider.PRM_OUNCE;
									appProvider.setItemPrice(parameterName,
											jsonResult.getString(parameterName));

									parameterName = ApplicationProvider.PRM_SEKKE_GAD;
									appProvider.setItemPrice(parameterName,
											jsonResult.getString(parameterName));

									parameterName = ApplicationProvider.PRM_SEKKE_GRM;
									appProvider.setItemPrice(parameterName,
											jsonResult.getString(parameterName));

									parameterName = ApplicationProvider.PRM_SEKKE_JAD;
									appProvider.setItemPrice(parameterName,
											jsonResult.getString(parameterName));

									parameterName = ApplicationProvider.PRM_SEKKE_NIM;
									appProvider.setItemPrice(parameterName,
											jsonResult.getString(parameterName));

									parameterName = ApplicationProvider.PRM_SEKKE_ROB;
									appProvider.setItemPrice(parameterName,
											jsonResult.getString(parameterName));

									parameterName = ApplicationProvider.PRM_SILVER;
									appProvider.setItemPrice(parameterName,
											jsonResult.getString(parameterName));

									// Spaces are turned into semicolons and then split, and
									// elements 3 and 2 are stored in that order. For example, "a b
									// c d" gives {"d", "c"}. Fewer than four parts throw; the
									// exception is caught below, after all prices have been stored
									// but before the time is stored.
									String[] updateTime = jsonResult.getString(ApplicationProvider.PRM_UPDATE_TIME)
											.replace(" ", ";").split(";");

									appProvider.setUpdateTime(new String[] { updateTime[3], updateTime[2] });
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				thrDoAction.start();

				try {
					thrDoAction.join();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reports the version to the Authenticate service, blocking until done. The response is only
	 * logged.
	 */
	public void setApplicationVersion(final String mobileNumber,
			final String applicationVersion) {
		boolean hasInternet = Tools.isURLAvailable(TEST_URL);
		appProvider.setHasInternet(hasInternet);
		if (hasInternet) {
			Thread thrDoAction = new Thread(new Runnable() {
				public void run() {
					try {
						String WCF_ENDPOINT = "SetApplicationVersion";
						HttpPost httpMethod = new HttpPost(String.format(
								WCF_URL, WCF_METHOD_AUTHENTICATE, WCF_ENDPOINT));

						httpMethod.setHeader("Accept", "application/json");
						httpMethod.setHeader("Content-type", "application/json");

						JSONStringer jsonWCFParameter = new JSONStringer()
								.object().key("phoneNumber")
								.value(mobileNumber).key("applicationVersion")
								.value(applicationVersion).endObject();

						Log.i("setApplicationVersion:Parameter",
								jsonWCFParameter.toString());

						StringEntity seMobileClient = new StringEntity(
								jsonWCFParameter.toString());

						httpMethod.setEntity(seMobileClient);

						HttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, TIME_OUT);
						HttpConnectionParams.setSoTimeout(httpParameters,
								TIME_OUT);

						HttpClient httpClient = new DefaultHttpClient(
								httpParameters);

						HttpResponse response = httpClient.execute(httpMethod);

						HttpEntity getResponseEntity = response.getEntity();
						char[] buffer = EntityUtils.toString(getResponseEntity,
								HTTP.UTF_8).toCharArray();
						String result = new String(buffer).replace('"', ' ')
								.trim();
						if (result.length() <= 0)
							result = "None";
						Log.i("setApplicationVersion:Result", result);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			thrDoAction.start();
			try {
				thrDoAction.join();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns -1 when the agreement is not accepted. When it is accepted but the probe or request
	 * fails, it returns the previous remainTime, which starts at -1.
	 */
	public int getRemainAccountTime(final String mobileNumber) {
		if (appProvider.getIsAcceptAgreement()) {
			boolean hasInternet = Tools.isURLAvailable(TEST_URL);
			appProvider.setHasInternet(hasInternet);
			if (hasInternet) {
				Thread thrDoAction = new Thread(new Runnable() {
					public void run() {
						try {
							String WCF_ENDPOINT = "GetRemainAccountTime";
							HttpPost httpMethod = new HttpPost(String.format(
									WCF_URL, WCF_METHOD_AUTHENTICATE,
									WCF_ENDPOINT));

							httpMethod.setHeader("Accept", "application/json");
							httpMethod.setHeader("Content-type",
									"application/json");

							JSONStringer jsonRemainTime = new JSONStringer()
									.object().key("phoneNumber")
									.value(mobileNumber).endObject();

							Log.i("getRemainAccountTime:Parameter",
									jsonRemainTime.toString());

							StringEntity seRemainTime = new StringEntity(
									jsonRemainTime.toString());

							httpMethod.setEntity(seRemainTime);

							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, TIME_OUT);
							HttpConnectionParams.setSoTimeout(httpParameters,
									TIME_OUT);

							HttpClient httpClient = new DefaultHttpClient(
									httpParameters);

							HttpResponse response = httpClient
									.execute(httpMethod);

							HttpEntity getResponseEntity = response.getEntity();
							char[] buffer = EntityUtils.toString(getResponseEntity,
									HTTP.UTF_8).toCharArray();
							String result = new String(buffer).replace('"', ' ')
									.trim();
							// A non-numeric body makes Integer.valueOf throw. The exception is
							// caught, and remainTime keeps its earlier value.
							remainTime = Integer.valueOf(result);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				thrDoAction.start();
				try {
					thrDoAction.join();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			remainTime = -1;
		}

		// Runs whether or not a request was made. A value of 5 sets need-active to false, 0 sets
		// it to true, and -1 leaves the flag as it was.
		if (remainTime > 0)
			appProvider.setNeedActive(false);
		else if (remainTime == 0) {
			appProvider.setNeedActive(true);
		}

		// Zero is logged as None as well, because only positive values are printed.
		Log.i("getRemainAccountTime:Result", (remainTime > 0) ? String.valueOf(remainTime) : "None");
		return remainTime;
	}

	/**
	 * For each message in the returned JSON array, this builds a Message, stores it, reports it
	 * read to the server, and posts a notification. The call blocks until all of that is done on
	 * the worker.
	 */
	public void getNewMessage(final String mobileNumber,
			final String deviceID, final Context context) {
		if (appProvider.getIsAcceptAgreement()
				&& appProvider.getRemainAccount() > 0) {
			boolean hasInternet = Tools.isURLAvailable(TEST_URL);
			appProvider.setHasInternet(hasInternet);
			if (hasInternet) {
				Thread thrDoAction = new Thread(new Runnable() {
					public void run() {
						try {
							String WCF_ENDPOINT = "GetNewMessage";
							HttpPost httpMethod = new HttpPost(String.format(
									WCF_URL, WCF_METHOD_MESSAGE, WCF_ENDPOINT));

							httpMethod.setHeader("Accept", "application/json");
							httpMethod.setHeader("Content-type",
									"application/json");

							JSONStringer jsonMobileClient = new JSONStringer()
									.object().key("phoneNumber")
									.value(mobileNumber).key("deviceID")
									.value(deviceID).endObject();

							Log.i("getNewMessage:Parameter", jsonMobileClient.toString());

							StringEntity seMobileClient = new StringEntity(
									jsonMobileClient.toString());

							httpMethod.setEntity(seMobileClient);

							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, TIME_OUT);
							HttpConnectionParams.setSoTimeout(httpParameters,
									TIME_OUT);

							HttpClient httpClient = new DefaultHttpClient(
									httpParameters);

							HttpResponse response = httpClient
									.execute(httpMethod);

							HttpEntity getResponseEntity = response.getEntity();
							char[] buffer = EntityUtils.toString(getResponseEntity,
									HTTP.UTF_8).toCharArray();
							String result = new String(buffer).replace('"', ' ')
									.trim();
							// Only the body's length is logged, not its content.
							Log.i("getNewMessage:Result", (result.length() > 0) ? String.valueOf(result.length()) : "None");

							if (result.length() > 0) {
								JSONArray jsonResult = new JSONArray(
										new String(buffer));
								MessageDataSource dsMessage = new MessageDataSource(
										context);
								JSONObject jsonMSG;
								for (int i = 0; i < jsonResult.length(); i++) {
									jsonMSG = jsonResult.getJSONObject(i);
									Message newMessage = new Message();
									String bodyMessage = jsonMSG
											.getString("Body");
									// The Java literal matches a backslash followed by a newline.
									// Each such pair is replaced with the platform line separator.
									bodyMessage = bodyMessage.replace("\\\n",
											System.getProperty("line.separator"));
									newMessage.setBody(bodyMessage);
									JSONObject jsonFrom = jsonMSG
											.getJSONObject("FromCustomer");
									String fromCustomer = String.format(
											"%s %s - %s",
											jsonFrom.getString("FirstName"),
											jsonFrom.getString("LastName"),
											jsonFrom.getString("PhoneNumber"));
									newMessage.setFromCustomer(fromCustomer);
									newMessage.setIsNew(false);
									newMessage.setMessageID(jsonMSG
											.getString("MessageID"));

									String sentTime = jsonMSG
											.getString("SentTime");
									Calendar calendar = Calendar.getInstance();
									// The time is formatted in the device's default time zone,
									// because Calendar.getInstance is used, with US month names.
									// The same string is stored as both the receive time and the
									// sent time.
									SimpleDateFormat df = new SimpleDateFormat(
											"dd MMM - HH:mm", Locale.US);
									// strip the "/Date(...)/" wrapper and the trailing zone offset
									sentTime = sentTime.replace("/Date(", "")
											.replace(")/", "");
									// Expects exactly five trailing offset characters. For
									// example, "/Date(123456789+0000)/" becomes "123456789+0000",
									// and dropping five characters leaves 123456789 milliseconds.
									calendar.setTimeInMillis(Long
											.valueOf(sentTime.substring(0,
													sentTime.length() - 5)));
									sentTime = df.format(calendar.getTime());
									newMessage.setReceiveTime(sentTime);
									newMessage.setSentTime(sentTime);
									dsMessage.addMessage(newMessage);

									// Runs synchronously on this worker thread. It repeats the
									// gating and the reachability probe, then starts and joins
									// another thread, once per message.
									setMessageRead(mobileNumber, deviceID,
											newMessage.getMessageID());

									// Tapping the notification opens MainActivity.
									PendingIntent contentIntent = PendingIntent
											.getActivity(
													context,
													0,
													new Intent(
															context,
															MainActivity.class),
													0);
									String notifyContent = context
											.getString(R.string.msg_you_have_new_message);
									// The unread count is read after the current message has been
									// added, so it includes that message.
									MessageDataSource messageDataSource = new MessageDataSource(
											context);
									notifyContent = String.format(
											notifyContent,
											messageDataSource
													.getUnreadMessageCount());

									NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(
											context);
									notifyBuilder
											.setContentText(notifyContent)
											.setContentTitle(
													context.getString(R.string.app_name))
											.setAutoCancel(true)
											.setSmallIcon(
													R.drawable.ic_message)
											.setContentIntent(contentIntent);
									Notification notification = notifyBuilder
											.build();
									NotificationManager notifyManager = (NotificationManager) context
											.getSystemService(Context.NOTIFICATION_SERVICE);
									// Every message uses the same tag and id. Each notification
									// therefore replaces the previous one, and only the last count
									// stays visible.
									notifyManager.notify("Title", 1156,
											notification);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				thrDoAction.start();
				try {
					thrDoAction.join();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Gated by the agreement and the remaining account, like the other message calls. The request
	 * carries no body.
	 */
	public String getImportantMessage() {
		if (appProvider.getIsAcceptAgreement()
				&& appProvider.getRemainAccount() > 0) {
			boolean hasInternet = Tools.isURLAvailable(TEST_URL);
			appProvider.setHasInternet(hasInternet);
			if (hasInternet) {
				Thread thrDoAction = new Thread(new Runnable() {
					public void run() {
						try {
							String WCF_ENDPOINT = "GetImportantMessage";
							HttpPost httpMethod = new HttpPost(String.format(
									WCF_URL, WCF_METHOD_MESSAGE, WCF_ENDPOINT));

							httpMethod.setHeader("Accept", "application/json");
							httpMethod.setHeader("Content-type",
									"application/json");

							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, TIME_OUT);
							HttpConnectionParams.setSoTimeout(httpParameters,
									TIME_OUT);

							HttpClient httpClient = new DefaultHttpClient(
									httpParameters);

							HttpResponse response = httpClient
									.execute(httpMethod);

							HttpEntity getResponseEntity = response.getEntity();
							char[] buffer = EntityUtils.toString(getResponseEntity,
									HTTP.UTF_8).toCharArray();
							// Writes the field rather than a local, so the caller can read it
							// after the join.
							result = new String(buffer).replace('"', ' ').trim();
							Log.i("getImportantMessage:Result", (result.length() > 0) ? result : "None");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				thrDoAction.start();
				try {
					thrDoAction.join();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Called directly and also from getNewMessage's worker, once per stored message. The response
	 * is ignored.
	 */
	public void setMessageRead(final String mobileNumber,
			final String deviceID, final String messageID) {
		if (appProvider.getIsAcceptAgreement()
				&& appProvider.getRemainAccount() > 0) {
			boolean hasInternet = Tools.isURLAvailable(TEST_URL);
			appProvider.setHasInternet(hasInternet);
			if (hasInternet) {
				Thread thrDoAction = new Thread(new Runnable() {
					public void run() {
						try {
							String WCF_ENDPOINT = "SetMessageRead";
							HttpPost httpMethod = new HttpPost(String.format(
									WCF_URL, WCF_METHOD_MESSAGE, WCF_ENDPOINT));

							httpMethod.setHeader("Accept", "application/json");
							httpMethod.setHeader("Content-type",
									"application/json");

							JSONStringer jsonMobileClient = new JSONStringer()
									.object().key("phoneNumber")
									.value(mobileNumber).key("deviceID")
									.value(deviceID).key("messageID")
									.value(messageID).endObject();

							Log.i("setMessageRead:Parameter", jsonMobileClient.toString());

							StringEntity seMobileClient = new StringEntity(
									jsonMobileClient.toString());

							httpMethod.setEntity(seMobileClient);

							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, TIME_OUT);
							HttpConnectionParams.setSoTimeout(httpParameters,
									TIME_OUT);

							HttpClient httpClient = new DefaultHttpClient(
									httpParameters);

							httpClient.execute(httpMethod);
							// Shuts down the client's connection manager, releasing its
							// connections. It is skipped if execute throws.
							httpClient.getConnectionManager().shutdown();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				thrDoAction.start();

				try {
					thrDoAction.join();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Works in two steps. GetAdURL returns an address, and the content at that address is then
	 * downloaded and stored.
	 */
	public void getAdContent() {
		if (appProvider.getIsAcceptAgreement()) {
			boolean hasInternet = Tools.isURLAvailable(TEST_URL);
			appProvider.setHasInternet(hasInternet);
			if (hasInternet) {
				Thread thrDoAction = new Thread(new Runnable() {
					public void run() {
						try {
							String WCF_ENDPOINT = "GetAdURL";
							HttpPost httpMethod = new HttpPost(String.format(
									WCF_URL, WCF_METHOD_AUTHENTICATE,
									WCF_ENDPOINT));

							httpMethod.setHeader("Accept", "application/json");
							httpMethod.setHeader("Content-type",
									"application/json");

							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, TIME_OUT);
							HttpConnectionParams.setSoTimeout(httpParameters,
									TIME_OUT);

							HttpClient httpClient = new DefaultHttpClient(
									httpParameters);

							HttpResponse response = httpClient
									.execute(httpMethod);

							HttpEntity getResponseEntity = response.getEntity();
							char[] buffer = EntityUtils.toString(getResponseEntity,
									HTTP.UTF_8).toCharArray();
							// Backslashes become slashes and doubled slashes collapse. A
							// JSON-escaped "\/" first turns into "//" and then back into "/", so
							// four slashes after the scheme shrink to the usual two.
							String result = new String(buffer).replace('"', ' ')
									.replace('\\', '/').replace("//", "/")
									.trim();

							URL url = new URL(result);
							BufferedReader inputReader = new BufferedReader(new InputStreamReader(url
									.openStream()));
							StringBuilder resultContent = new StringBuilder();
							String adText;
							// readLine drops the line breaks, so the stored content is all lines
							// joined with no separator.
							while ((adText = inputReader.readLine()) != null) {
								resultContent.append(adText);
							}
							inputReader.close();
							// Reached only if the whole download succeeds. Any failure leaves the
							// stored ad content as it was.
							appProvider.setAdContent(resultContent.toString());
							Log.i("getAdContent:Result", result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				thrDoAction.start();

				try {
					thrDoAction.join();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
