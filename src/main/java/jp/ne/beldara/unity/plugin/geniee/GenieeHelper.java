/*
 * Bridges Unity C# calls to the Geniee ad SDK through static methods that share static fields
 * holding one footer banner, one rectangle banner, one interstitial and one native ad request.
 * Each object is built on the first Show or Load call and reused by later calls. Banners are
 * placed inside layouts inflated by resource name and added over the activity's content; the loop
 * and hide methods act only on views that already exist. Native ads arrive asynchronously: the
 * listener keeps the first ad and its JSON, which GetNativeAdJson and ClickNativeAd read, so
 * LoadNativeAd must run first.
 */
package jp.ne.beldara.unity.plugin.geniee;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.geniee.gnadsdk.banner.GNAdSize;
import jp.co.geniee.gnadsdk.banner.GNAdView;
import jp.co.geniee.gnadsdk.banner.GNTouchType;
import jp.co.geniee.gnadsdk.common.GNAdSDK;
import jp.co.geniee.gnadsdk.interstitial.GNInterstitial;
import jp.co.geniee.sdk.ads.nativead.GNNativeAd;
import jp.co.geniee.sdk.ads.nativead.GNNativeAdRequest;
import jp.co.geniee.sdk.ads.nativead.GNNativeAdRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show&Hide ad you can call from Unity's C#.
 * 
 */
public class GenieeHelper {
	/**
	 * member variable
	 */
	private static GNAdSDK gnadSdk = null;
	/**
	 * Once set, later ShowFooterBannerAd calls skip creation; no method in this class sets it back
	 * to null.
	 */
	private static GNAdView adBannerView = null;
	private static GNAdView adRectangleView = null;
	private static GNInterstitial interstitial = null;
	private static GNNativeAdRequest nativeAdRequest = null;
	private static GNNativeAd nativeAd = null;
	/**
	 * Written by the native ad listener and returned by GetNativeAdJson.
	 */
	private static String nativeAdJson = null;
	/**
	 * Kept so HideRectangleBannerAd can detach the whole inflated overlay, not just the banner.
	 */
	private static FrameLayout rectangleLayout = null;
	
	/**
	 * SDK initialize
	 */
	public static void Init(Context context) {
		// Every caller must pass an Activity; any other Context makes this cast throw
		// ClassCastException.
		Activity activity = (Activity)context;
		
		Log.d("Unity", "Init");
		
		gnadSdk = GNAdSDK.getInstatnce(activity);
		gnadSdk.init();
	}
	
	/**
	 * GenieeHelper Showbannerad.
	 *
	 * @param context  activity.
	 * @param adid  ad id.
	 */
	public static void ShowFooterBannerAd(Context context ,int adid) {
		Activity activity = (Activity)context;
		
		Log.d("Unity", "ShowFooterBannerAd");
		
		// Repeat calls do nothing, so an adid passed after the first call is ignored.
		if(adBannerView == null){
			//Set ad id
			String id = String.valueOf(adid);
			Log.d("Unity", "adid:" + id);
			
			adBannerView =
					new GNAdView(activity, GNAdSize.W320H50,
							GNTouchType.TAP_AND_FLICK
					);
			//Set ad infomation
			adBannerView.setAppId(id);
			//Set log priority
			adBannerView.setLogPriority(Log.INFO);

			//Setting layout aligining bottom 
			LinearLayout.LayoutParams layoutParam =
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT
							, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.gravity = Gravity.BOTTOM;
			adBannerView.setLayoutParams(layoutParam);
			//AD Loop start
			adBannerView.startAdLoop();
			
			Log.d("Unity", "ShowBannerAd");
	
			//getLayoutInflator
			LayoutInflater localLayoutInflater = activity.getLayoutInflater();
			//get layout id
			int resource_id =
				activity.getResources()
					.getIdentifier("activity_gnad_footer_banner",
						"layout",
						activity.getPackageName());
	
			//inflate layout
			FrameLayout frameLayout = (FrameLayout) localLayoutInflater.inflate(resource_id,null);
	
			Log.d("Unity", "FrameLayout:" + frameLayout);
	
			//add frameLayout to activity
			activity.addContentView(frameLayout,
									new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT));
	
			// The container is looked up across the whole activity, so the id must be present in
			// the layout just added or addView below fails on null.
			LinearLayout layout = activity.findViewById(activity.getResources().getIdentifier("AdviewFooterLayout","id",activity.getPackageName()));
	
			Log.d("Unity", "LinearLayout:" + layout);
	
			//addChildView
			layout.addView(adBannerView, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}
	
	public static void ShowRectangleBannerAd(Context context ,int adid) {
		Activity activity = (Activity)context;
		
		Log.d("Unity", "ShowRectangleBannerAd");
		
		// Same one-time guard as the footer banner; the adid of later calls is ignored.
		if(adRectangleView == null){
			//Set ad id
			String id = String.valueOf(adid);
			Log.d("Unity", "adid:" + id);
			
			adRectangleView =
					new GNAdView(activity, GNAdSize.W300H250,
							GNTouchType.TAP_AND_FLICK
					);
			//Set ad infomation
			adRectangleView.setAppId(id);
			//Set log priority
			adRectangleView.setLogPriority(Log.INFO);

			//Setting layout aligning center
			LinearLayout.LayoutParams layoutParam =
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT
							, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.gravity = Gravity.CENTER;
			adRectangleView.setLayoutParams(layoutParam);
			//AD Loop start
			adRectangleView.startAdLoop();
			
			Log.d("Unity", "ShowBannerAd");
	
			//getLayoutInflator
			LayoutInflater localLayoutInflater = activity.getLayoutInflater();
			//get layout id
			int resource_id =
				activity.getResources()
					.getIdentifier("activity_gnad_rectangle",
						"layout",
						activity.getPackageName());
	
			//inflate layout
			rectangleLayout = (FrameLayout) localLayoutInflater.inflate(resource_id,null);
	
			Log.d("Unity", "FrameLayout:" + rectangleLayout);
	
			//add frameLayout to activity
			activity.addContentView(rectangleLayout,
									new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT));
	
			LinearLayout layout = activity.findViewById(activity.getResources().getIdentifier("AdviewRectangleLayout","id",activity.getPackageName()));
	
			Log.d("Unity", "LinearLayout:" + layout);
	
			//addChildView
			layout.addView(adRectangleView, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * Closeadview
	 * @param context Activity.
	 */
	public static void HideRectangleBannerAd(final Context context) {
		//remove from ViewGroup
		if(rectangleLayout != null) {
			Log.d("Unity", "ViewGroup:" + rectangleLayout);
			// The parent is the container addContentView placed the overlay in; removing it also
			// detaches the banner inside.
			ViewGroup layout = (ViewGroup)(rectangleLayout.getParent());
			layout.removeView(rectangleLayout);
			rectangleLayout = null;
		}
		
		if(adRectangleView != null) {
			// Fields are nulled so the next ShowRectangleBannerAd builds a new view and a new
			// overlay.
			adRectangleView.clearAdView();
			adRectangleView = null;
		}
	}
	
	/**
	 * Start AD Loop 
	 * @param context Activity.
	 */
	public static void StartAdLoop(final Context context) {
		Log.d("Unity", "StartAdLoop");
		// Each view is checked separately, so calling before any Show does nothing.
		if(adBannerView != null) {
			adBannerView.startAdLoop();
		}
		if(adRectangleView != null) {
			adRectangleView.startAdLoop();
		}
	}
	
	/**
	 * Stop AD Loop 
	 * @param context Activity.
	 */
	public static void StopAdLoop(final Context context) {
		Log.d("Unity", "StopAdLoop");
		if(adBannerView != null) {
			adBannerView.stopAdLoop();
		}
		if(adRectangleView != null) {
			adRectangleView.stopAdLoop();
		}
	}
	
	/**
	 * Clear AD Loop 
	 * @param context Activity.
	 */
	public static void ClearAdLoop(final Context context) {
		Log.d("Unity", "ClearAdLoop");
		// Views are cleared but the fields stay set, so Show calls afterward still skip creation.
		if(adBannerView != null) {
			adBannerView.clearAdView();
		}
		if(adRectangleView != null) {
			adRectangleView.clearAdView();
		}
	}
	
	/**
	 * Show interstitial ad  
	 * @param context Activity.
	 * @param adid ad id.
	 */
	public static void ShowInterstitialAd(Context context ,int adid) {
		final Activity activity = (Activity)context;
		
		Log.d("Unity", "ShowInterstitialAd");
		
		// Listeners are attached only once; later calls reuse this instance and just load again.
		if(interstitial == null) {
			// Unlike the banners, the id is passed as an int here.
			interstitial = new GNInterstitial(context,adid);
			interstitial.setListener(new GNInterstitial.GNInterstitialListener() {
		
				// On failure nothing is shown and no retry is made.
				@Override
				public void onFailedToReceiveSetting() {
					//読み込み失敗時
				}
		
				// Showing happens from the load callback, so every successful load displays the
				// ad, always on the activity captured by the first call.
				@Override
				public void onReceiveSetting() {
					// 読み込み成功時
					interstitial.show(activity);
					
				}
			});
		
			interstitial.setDialoglistener(new GNInterstitial.GNInterstitialDialogListener() {
		
				@Override
				public void onButtonClick(int arg) {
					// ボタンクリック時
				}
		
				@Override
				public void onClose() {
					//クローズ時
		
				}
			});
		
		}
		
		// Runs on every call, including the first, after any setup.
		interstitial.load(activity);
	}
	
	public static void LoadNativeAd(Context context ,int adid) {
		Activity activity = (Activity)context;
		
		Log.d("Unity", "LoadNativeAd");
		
		// The request is built once; the adid of later calls is ignored.
		if(nativeAdRequest == null) {
			//Create Native Ad Request
			String id = String.valueOf(adid);
			Log.d("Unity", "LoadNativeAd id = " + id);
			nativeAdRequest = new GNNativeAdRequest(context, id);
			//ログを出力するかどうか
			nativeAdRequest.setLogPriority(Log.INFO);
			
			//Set ad listener
			nativeAdRequest.setAdListener(new GNNativeAdRequestListener(){
				@Override
				public void onNativeAdsFailedToLoad(){
					Log.d("Unity", "onNativeAdsFailedToLoad");
				}
		
				// 読み込み成功時
				@Override
				public void onNativeAdsLoaded(GNNativeAd[] nativeAds){
					Log.d("Unity", "onNativeAdsLoaded");
		
					// Only the first element is used; an empty array would throw
					// ArrayIndexOutOfBoundsException.
					if(nativeAds != null) {
						
						nativeAd = nativeAds[0];
						
						//GNNativeAd
						JSONObject json = new JSONObject();
						try {
							// The impression is recorded when the ad loads, not when Unity
							// displays it.
							nativeAd.onTrackingImpression();
							
							// JSONObject.put with a null value removes the key, so missing ad
							// fields are absent from the JSON rather than null.
							json.put("title",nativeAd.title);
							json.put("app_appName",nativeAd.app_appName);
							json.put("icon_url",nativeAd.icon_url);
							json.put("description",nativeAd.description);
							json.put("cta",nativeAd.cta);
							json.put("app_storeURL",nativeAd.app_storeURL);
							
							// If a put throws, this line is skipped and nativeAdJson keeps the
							// previous ad's JSON while nativeAd already points to the new one.
							nativeAdJson = json.toString();
							Log.d("Unity", json.toString());
						} catch (JSONException e) {
							// JSONException
							e.printStackTrace();
						}
					}
				}
    			
				public boolean onShouldStartInternalBrowserWithClick (String landingURL)
				{
					Log.d("Unity", "onShouldStartInternalBrowserWithClick:" + landingURL);
					return false;
				}
			});
		}
		// A new load is requested on each call; each success replaces the stored ad.
		nativeAdRequest.loadAds(activity);
	}
	
	public static String GetNativeAdJson(Context context) {
		Log.d("Unity", "GetNativeAdJson");
		String adJson = "";
		// Returns an empty string until a load has succeeded, otherwise the latest stored JSON.
		if(nativeAd == null) {
			Log.d("Unity", "GetNativeAdJson:null");
		} else {
			Log.d("Unity", "GetNativeAdJson:not null");
			adJson = nativeAdJson.toString();
		}
		return adJson;
	}
	
	public static void ClickNativeAd(Context context) {
		// Clicks are tracked only when an ad has loaded; otherwise the call does nothing.
		if(nativeAd != null) {
			nativeAd.onTrackingClick();
		}
	}
}
