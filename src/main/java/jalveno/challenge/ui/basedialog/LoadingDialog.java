/*
 * A LinearLayout with no content of its own that opens a ProgressDialog when showDialog is called.
 * The dialog's message comes from the text_message XML attribute, from setTextMessage, or from a
 * built-in default. A message written as "@type/name" is resolved through getAttrString as a
 * resource of the app's own package. dismissDialog closes the dialog that showDialog most recently
 * stored in progressDialog.
 */
package jalveno.challenge.ui.basedialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class LoadingDialog extends LinearLayout {

	private String TAG = getClass().getName().toString();

	private String str_class_name;
	private String str_text_message;

	/**
	 * This message is used when neither the text_message attribute nor setTextMessage supplied
	 * one.
	 */
	private final String DEFAULT_MESSAGE = "인바디와 연결중입니다.\n잠시만 기다려주세요.";
	private final String ATTR_NAME = "text_message";

	/**
	 * Built this way, the view has no message set, so showDialog falls back to DEFAULT_MESSAGE
	 * unless setTextMessage is called first.
	 */
	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		str_class_name = context.getClass().getName();

		Log.i(TAG, "str_class_name : " + str_class_name);

		// Attribute names are compared to text_message one by one, and if the name appears more
		// than once, the last value wins.
		for (int i = 0; i < attrs.getAttributeCount(); ++i) {
			String strAttrString = attrs.getAttributeName(i);
			if (strAttrString != null) {
				if (strAttrString.equals(ATTR_NAME)) {
					str_text_message = attrs.getAttributeValue(i);
				}
			}
		}
	}

	/**
	 * The message is read each time this runs, so a setTextMessage call takes effect on the next
	 * showDialog.
	 */
	private void initialize() {
		if (TextUtils.isEmpty(str_text_message)) {
			progressDialog = ProgressDialog.show(getContext(), "",
					DEFAULT_MESSAGE);
			progressDialog.show();
		} else {
			// "@type/name" refers to a resource and is resolved first
			if ((str_text_message.split("/").length == 2)
					&& ("@".equals(str_text_message.substring(0, 1)))) {

				progressDialog = ProgressDialog.show(getContext(), "",
						getAttrString(str_text_message));
				progressDialog.show();
			} else {
				// Plain text, including text containing a slash but not starting with "@", is
				// shown exactly as given.
				progressDialog = ProgressDialog.show(getContext(), "",
						str_text_message);
				progressDialog.show();
			}
		}
	}
	

	public void setTextMessage(String str_text_message) {
		this.str_text_message = str_text_message;
	}

	public ProgressDialog progressDialog;

	public void showDialog() {
		initialize();
	}

	/**
	 * showDialog must have run first, because progressDialog is only assigned in initialize.
	 */
	public void dismissDialog() {
		progressDialog.dismiss();
	}

	/**
	 * Asks the PackageManager for the app's own package name, which getAttr* use as the package
	 * for resource lookups; it returns null if the lookup fails.
	 */
	public String getAndroidManifestPackageName() {
		try {
			return getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getAttrString(final String attrValue) {
		try {
			String type = attrValue.split("/")[0];
			String str = type.substring(1, type.length());
			int id = getResources().getIdentifier(attrValue.split("/")[1], str,
					getAndroidManifestPackageName());
			return getResources().getString(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public float getAttrFloat(final String attrValue) {
		try {
			String type = attrValue.split("/")[0];
			String str = type.substring(1, type.length());
			int id = getResources().getIdentifier(attrValue.split("/")[1], str,
					getAndroidManifestPackageName());
			Log.d(TAG, String.valueOf(id));
			return Float.parseFloat(getResources().getString(id).replaceAll(
					"dip", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0.0f;
	}

}
