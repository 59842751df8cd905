/*
 * Shows a web page of further offers from the ad server inside an AYPLUSActivity and routes the
 * links tapped on it. showMorePage either relaunches into AYPLUSActivity or builds an instance
 * that inflates the layout, builds the page URL and wires the web view, clients and listeners,
 * after which loadPage starts loading. Views, page URL and last error code sit in static fields
 * shared with the separate listener classes, so each new instance overwrites the previous one's.
 * Store links open the market, same-server apk links are downloaded and handed to the installer,
 * and marked links open outside.
 */
package com.valvalio.ayplus.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class MorePage 
{
	private static final String logTag = MorePage.class.getName();
	/**
	 * Static final, so it is computed once when the class is first loaded and does not follow
	 * later changes of the server address.
	 */
	private static final String baseUrl = AYPLUSAd.getADServerAddress0()+"/NemoAD/api/MorePage";
	/**
	 * Set by the constructor and cleared by CloseClickListener; loadPage refuses a null or blank
	 * value, so a retry after closing loads nothing.
	 */
	static String pageUrl = null;
	
	Activity activity = null;
	static ProgressBar progressBar = null;
	static TextView messageView = null;
	static Button closeButton = null;
	static WebView webView = null;
	MorePageChromeClient chromeClient = null;
	MorePageWebViewClient webClient = null;
	View infoLayout = null;
	/**
	 * Last WebView error code, reset to 0 by showMorePage before each load and logged by the
	 * chrome client when progress reaches 100.
	 */
	private static int errorCode = 0;
	private static MorePage instance = null;
    private static View contentView = null;
	private static RelativeLayout moreContainer = null;
	
    /**
     * True only for read-write mounted storage; a read-only state fails, which matters because the
     * apk is written there.
     */
    public static boolean isSdCardMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // An apk is taken only from the ad server that serves this page: same scheme, host and port.
    private static boolean isFromAdServer(String url)
    {
        Uri link = Uri.parse(url.trim()), server = Uri.parse(baseUrl);
        return server.getScheme().equalsIgnoreCase(link.getScheme()) && server.getHost().equalsIgnoreCase(link.getHost()) && server.getPort() == link.getPort();
    }
    
	/**
	 * Every failure, from a null activity to a missing web view, ends in an Exception, which
	 * showMorePage turns into a false result.
	 */
	private MorePage(Activity context, String channelId) throws Exception
	{
		if ( context == null ) throw new Exception("Illegal argument " + context);
		
		this.activity = context;
		
        moreContainer = (RelativeLayout) activity.findViewById(R.id.morepage);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        // With a container found, inflate attaches the layout to it and returns the container;
        // without one it returns the inflated layout itself.
        contentView = inflater.inflate(R.layout.ayplus_more_pages, moreContainer);
        activity.setContentView(contentView);
		// A null channel id becomes empty so the text null never reaches the query.
		if ( channelId == null || channelId.length() == 0 ) channelId = ""; 
		// Example: SDK 19, channel abc and package com.example.app give
		// ?adtype=a&os=19&chid=abc&pn=com.example.app after the base URL.
		pageUrl = baseUrl + "?adtype=a&os=" + Build.VERSION.SDK_INT + "&chid=" + channelId + "&pn=" + context.getPackageName();
		
		webView = (WebView)this.activity.findViewById(R.id.more_pages_webView);
        progressBar = (ProgressBar)this.activity.findViewById(R.id.more_pages_pb);
        closeButton = (Button)this.activity.findViewById(R.id.more_pages_closebutton);
        messageView = (TextView)this.activity.findViewById(R.id.more_page_message);
        infoLayout = activity.findViewById(R.id.morepage_info_layout);
        activity.findViewById(R.id.morepage_retry).setOnClickListener(retryListener);
        // Both clients capture the view references found just above; later changes to the static
        // fields do not reach them.
        chromeClient = new MorePageChromeClient(progressBar, messageView, closeButton, webView);
        webClient = new MorePageWebViewClient(progressBar, messageView,closeButton, webView);
		
		// Success returns early; only a missing web view or a failed setup falls through to the
		// exception.
		if ( webView != null && initWebView(webView, chromeClient, webClient, this.touchListener) ) {
			webView.setOnTouchListener(this.touchListener);
			if ( closeButton != null ) closeButton.setOnClickListener(closeListener);
			return;
		}
		throw new Exception("initialize web page failed!");
	}
	
	/**
	 * Always throws, since the private constructor rejects the null activity it passes on.
	 */
	MorePage() throws Exception {
		this(null,null);
	}
	
	/**
	 * Returns true only when the page was built inside an AYPLUSActivity and loading has begun;
	 * any other activity starts AYPLUSActivity with the more-page action and gets false.
	 */
	static boolean showMorePage(Activity activity,final String channelId)
	{
		if (!(activity instanceof AYPLUSActivity)) 
		{
			Intent intent = new Intent();
			intent.putExtra(AYPLUSActivity.KEY_ACTION, AYPLUSActivity.ACTION_MORE_PAGE);
			intent.setClass(activity, AYPLUSActivity.class);
			activity.startActivityForResult(intent, 0x225d);
			return false;
		}
		try 
		{
			AYPLUSLog.logDebug(logTag, "activity show more page create activity::"+channelId);
			// Stored statically, replacing any earlier instance; on failure the previous instance
			// and static views are left as they were.
			instance = new MorePage(activity, channelId);
			
		} 
		catch (Exception e) 
		{
			AYPLUSLog.logError(logTag, "Exception cannot show more pages now");
			return false;
		}
		
		errorCode = 0;
		webView.setVisibility(View.VISIBLE);
		loadPage(webView, progressBar, messageView, closeButton, pageUrl);
		return true;
	}
	
	/**
	 * Shows the spinner and hides the message and close button for the load; the chrome client
	 * reveals the close button again at 100 percent.
	 */
	static void loadPage(WebView webView, ProgressBar pb, TextView tv, Button cb, String pageUrl) 
	{
		if ( webView == null || pageUrl == null || pageUrl.trim().equals("") ) {
			AYPLUSLog.logWarning(logTag, "load more page failed. " + webView + ", " + tv + ", " + pageUrl);
			return;
		} 
		
		if ( pb != null ) pb.setVisibility(View.VISIBLE);
		if ( tv != null ) tv.setVisibility(View.INVISIBLE);
		if ( cb != null ) cb.setVisibility(View.INVISIBLE);
		
		if ( webView != null ) {
			webView.stopLoading();
			// Passing true also clears disk cache files, so each load fetches the page again from
			// the server.
			webView.clearCache(true);
			webView.setVisibility(View.VISIBLE);
		}
		webView.loadUrl(pageUrl);
	}
	
	/**
	 * Returns false only for a null view; null clients or a null listener are skipped rather than
	 * failing. JavaScript is enabled so the page's scripts run.
	 */
	private static boolean initWebView(WebView webView, WebChromeClient webChromeClient, WebViewClient webViewClient, View.OnTouchListener touchListener) 
	{
		if ( webView == null ) {
			AYPLUSLog.logWarning(logTag, "initialize webview failed. Illegal argument " + webView + ", " + webChromeClient + ", " + webViewClient);
			return false;
		} 
		
		webView.setVerticalScrollBarEnabled(true);
		webView.setVerticalFadingEdgeEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setFocusable(true);
		webView.requestFocus();
		
		if ( touchListener != null )
			webView.setOnTouchListener(touchListener);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		if ( webChromeClient != null ) webView.setWebChromeClient(webChromeClient);
		if ( webViewClient != null ) webView.setWebViewClient(webViewClient);
		
		return true;
	}
	
	/**
	 * Acts only on completed loads: at 100 percent it hides the spinner and shows the close button
	 * that loadPage hid.
	 */
	private final class MorePageChromeClient extends WebChromeClient 
	{
		private ProgressBar progressBar = null;
		private TextView messageView = null;
		private Button closeButton = null;
		private WebView webView = null;

		protected MorePageChromeClient(ProgressBar pb, TextView tv,Button cb, WebView wb) {
			this.progressBar = pb;
			this.messageView = tv;
			this.closeButton = cb;
			this.webView = wb;
		}

		@Override
		public final void onProgressChanged(WebView view, int progress) 
		{
			if ( progress == 100 ) {
				AYPLUSLog.logInfo(logTag, "onProgressChanged completed " + errorCode);
				if ( progressBar != null && progressBar.getVisibility() == View.VISIBLE ) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if ( closeButton != null ) {
					// Only an INVISIBLE button is changed; a GONE one stays hidden.
					if ( closeButton.getVisibility() == View.INVISIBLE ) {
						closeButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Shows load errors and routes tapped links; it reads the outer instance's activity and
	 * infoLayout, so it exists only through a MorePage instance.
	 */
	final class MorePageWebViewClient extends WebViewClient
	{
		private ProgressBar progressBar = null;
		private TextView messageView = null;
		private Button closeButton = null;
		private WebView webView = null;

		protected MorePageWebViewClient(ProgressBar pb, TextView tv, Button cb, WebView wb) {
			this.progressBar = pb;
			this.messageView = tv;
			this.closeButton = cb;
			this.webView = wb;
		}
		
		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		};
		
		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
	
			AYPLUSLog.logWarning(logTag, "Receive Error " + view + ", " + errorCode + ", " + description + ", " + failingUrl);
			// The parameter shadows the field, hence the class prefix; the static copy lets the
			// chrome client log it on completion.
			MorePage.errorCode = errorCode;
			
			if ( webView != null ) {
				webView.setVisibility(View.INVISIBLE);
				view.setVisibility(View.INVISIBLE);
			}
			if ( messageView != null ) {
				// A failed DNS lookup shows the retry panel instead of the description text; in
				// both cases the message view is made visible.
				if ( errorCode == WebViewClient.ERROR_HOST_LOOKUP ) {
					infoLayout.setVisibility(View.VISIBLE);
				} else {
					messageView.setText(description);
				}
				
				messageView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Returning true stops the web view from loading the link itself. Only the apk branch
		 * returns false, so the web view also navigates to the apk URL after the download is
		 * started.
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			if ( url.trim().contains("play.google.com/store/apps/") )
			{
				String market = "market://";
				url = url.replace("https://play.google.com/store/apps/", market);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
			    activity.startActivity(intent);
			} 
			else if ( url.trim().endsWith(".apk") && isFromAdServer(url) )
			{
				// Without mounted storage only the warning dialog appears and nothing is
				// downloaded.
				boolean isOk = MorePage.isSdCardMounted();
				if ( ! isOk ) {
					AlertDialog.Builder warn = new AlertDialog.Builder(activity);
		            warn.setTitle("Please insert SD Card and try again").setPositiveButton("Ok",new DismissDialogListener(this)); 
		            warn.create().show();
				} else {
				    // The task receives the application context, which is why the installer intent
				    // in onPostExecute carries FLAG_ACTIVITY_NEW_TASK.
				    new ApkDownloadTask(activity.getApplicationContext()).execute(new String[] { url });
				}
				return false;
			}
			else if ( url.trim().endsWith("more_target=new") && (url.startsWith("http://") || url.startsWith("https://")) )
			{
				Uri webURI = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, webURI);
				activity.startActivity(i);
			}
			else
			{
				// Any other link stays in this web view.
				view.loadUrl(url);
			}
			
			return true;
		}
	}

	/**
	 * Downloads one apk on a background thread into Downloads/rt_vas_update.apk on external
	 * storage while a horizontal dialog shows the percentage, then starts the installer on the
	 * main thread. onPreExecute must run first, because downloadApk writes to the dialog it
	 * creates.
	 */
	private final class ApkDownloadTask extends AsyncTask
	{
		 Context context;

		ProgressDialog progressDialog = null;
		
		ApkDownloadTask(Context context)
		{
			this.context = context;
		}
		
		/**
		 * Only the first URL is used; returns the saved path, or null after any exception, in
		 * which case the dialog is already dismissed here.
		 */
		private String downloadApk(String... params) 
		{
			Boolean isNetworkConnected = Boolean.valueOf("true");
			File file = null;
			try 
			{
				URL url = new URL(params[0]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoOutput(false);
				connection.connect();
				// getContentLength returns -1 when no length is sent, which makes the percentages
				// below negative; a length of 0 makes the division throw, and the catch turns that
				// into null.
				int totalLenth = connection.getContentLength();
				
				File PATH = new File(Environment.getExternalStorageDirectory(), "/Downloads/");
                PATH.mkdirs();
                file = new File(PATH, "rt_vas_update.apk");
                // An earlier download under the same name is removed first, so only the latest apk
                // is kept.
                if ( file.exists() ) file.delete();
				
                FileOutputStream fileOutput = new FileOutputStream(file);
				InputStream inputStream = connection.getInputStream();
				byte[] buffer =  new byte[1024];
				int bufferLength = 0;
				long percent = 0;
				long total = 0;
				while ( ( bufferLength = inputStream.read(buffer))  != -1 ) {
					total += bufferLength;
					// Example: a 2048-byte file read in two 1024-byte chunks gives 50, then 100.
					percent = 100*total/totalLenth;
					progressDialog.setProgress((int) percent);
					fileOutput.write(buffer, 0, bufferLength);
				}
				fileOutput.flush();
				fileOutput.close();
				inputStream.close();
				
			} catch ( Exception e ) {
				if ( progressDialog != null ) progressDialog.dismiss();
				AYPLUSLog.logError("InstallApp", "Install error! " + e.getMessage());
				file = null;
			}
			
			return file != null ? file.getPath() : null;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// execute is given a String[], which arrives as this array itself, so the cast holds.
			return downloadApk((String[]) params);
		}

		@Override
		protected final void onPostExecute(Object result) 
		{
			// Runs on the main thread after the download; null means failure and stops before any
			// install.
			String filePath = (String)result;
			AYPLUSLog.logDebug(logTag, "installAndUpdateApkTask onPostExecute!!" + filePath);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// the download failed, nothing to install
			if (filePath == null) {
				return;
			}
			
			// Targets the system package installer activity by class name with a file URI for the
			// saved apk.
			Intent it = new Intent("android.intent.action.INSTALL_PACKAGE");
            it.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            it.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
            it.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
		}
		
		@Override
		protected final void onPreExecute() 
		{
			// The dialog needs the activity's window; it starts at 10 and cannot be cancelled, so
			// the user waits until the download ends or fails.
			progressDialog = new ProgressDialog(activity);
	        progressDialog.setMessage("Downloading....");
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        progressDialog.setMax(100);
	        progressDialog.setProgress(10);
	        progressDialog.setCancelable(false);
	        progressDialog.show();
		}
	}

	/**
	 * Field initializers run before the constructor body, so these listeners exist when the
	 * constructor attaches them.
	 */
	private View.OnClickListener retryListener = new RetryClickListener(this);
	private View.OnTouchListener touchListener = new TouchFocusListener(this);
	private final View.OnClickListener closeListener = new CloseClickListener(this);
}
