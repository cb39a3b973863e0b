/*
 * Static input checks for the sign-up forms. Each validate method reads and trims an EditText. On
 * failure it shows a localized message through setError, moves focus to that field and returns
 * false; it returns true only when the text passes. The e-mail checks share isValidEmail, which
 * matches against the platform EMAIL_ADDRESS pattern. Every error goes through setError, which
 * colours the whole message black before attaching it to the field.
 */
package com.galvetix.uandi;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

/**
 * This validations  to check the data 
 * 
 */
public class Validations {
	/**
	 * 
	 * This validation is to check the name 
	 * 
	 */
    public static boolean validateName(EditText txtname,Activity activity) 
                        { 
                    	boolean isvalid=false;
                        String NameEmpty=activity.getResources().getString(R.string.Name_empty);
                        String NameShort=activity.getResources().getString(R.string.Name_invalid);
                        
        				String name = txtname.getText().toString().trim();
        			 	if (name==null|| (TextUtils.isEmpty(name))) {
                		setError(txtname, NameEmpty);
        				txtname.requestFocus();
                    	} else if (name.length() < 3) {
        				setError(txtname, NameShort); 
        				txtname.requestFocus();
        				
        			} else {
        				isvalid=true;
        			}
        			return isvalid;
} 
    public static boolean validateEmail(EditText email,Activity activity) 
                        { 
                    	boolean isvalid=false;
                    	String emailEmpty=activity.getResources().getString(R.string.email_empty);
                        String emailInvalid=activity.getResources().getString(R.string.email_invalid);
                        
        				String emailString = email.getText().toString().trim();
        			 	if (emailString==null|| (TextUtils.isEmpty(emailString))) {
                		setError(email, emailEmpty);
        				email.requestFocus();
                    	} else if (!Validations.isValidEmail(emailString)) {
        				setError(email, emailInvalid); // Shows Email is invalid.
        				email.requestFocus();
        				
        			} else {
        				isvalid=true;
        			}
        			return isvalid;
} 
    
    /**
     * Same flow as validateEmail, but with the partner-specific empty and invalid messages.
     */
    public static boolean validatePartnerEmail(EditText email,Activity activity) 
    { 
	boolean isvalid=false;
	String emailEmpty=activity.getResources().getString(R.string.partner_email_empty);
    String emailInvalid=activity.getResources().getString(R.string.partner_invalid);
    
	String emailString = email.getText().toString().trim();
 	if (emailString==null|| (TextUtils.isEmpty(emailString))) {
		setError(email, emailEmpty);
		email.requestFocus();
	} else if (!Validations.isValidEmail(emailString)) {
		setError(email, emailInvalid); // Shows Email is invalid.
		email.requestFocus();
		
	} else {
		isvalid=true;
	}
	return isvalid;
} 

                      
							/**
							 * Returns false for null or empty input without running the pattern;
							 * otherwise the whole sequence must match, not just a part of it.
							 */
							public static final boolean isValidEmail(CharSequence target) {
    							if (target==null|| (TextUtils.isEmpty(target))) {
							        return false;
							    } else {
							        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
							    }
							}
							/**
							 * Same shape as isValidEmail, using the platform WEB_URL pattern.
							 */
							public static final boolean isValidWebsite(CharSequence target) {
				                if (target==null|| (TextUtils.isEmpty(target))) {
							        return false;
							    } else {
							        return android.util.Patterns.WEB_URL.matcher(target).matches();
							    }
							}
							
							public static boolean isValidPartnerCode(EditText code,Activity activity) {
				                boolean isvalid= false; 
								String partnerCodeEmpty=activity.getResources().getString(R.string.partner_empty);
								String partnerCodeShort=activity.getResources().getString(R.string.partner_short);
								String partnerCodeString = code.getText().toString().trim();							
								if (partnerCodeString==null|| (TextUtils.isEmpty(partnerCodeString))) {
				                setError(code, partnerCodeEmpty);
								code.requestFocus();
			                	}else if (partnerCodeString.length() < 2) {
								setError(code, partnerCodeShort); 
								code.requestFocus();
			    			} else {
			    				isvalid=true;
			    			}
			    			return isvalid;
}
						    public static void setError(EditText txt,String textError) {
						    	
						    	// The span runs from 0 to the message length, so the entire error
						    	// text is drawn in black rather than in the popup's default
						    	// colour.
						    	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(textError);
						    	ssbuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, textError.length(), 0);
						    	txt.setError(ssbuilder);
						    }
						    /**
						     * Overload resolution picks the EditText version for EditText
						     * arguments; this one serves other TextView instances and applies the
						     * same black span.
						     */
						    public static void setError(TextView txt,String textError) {
						    	
						    	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(textError);
						    	ssbuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, textError.length(), 0);
						    	txt.setError(ssbuilder);
						    }
}
