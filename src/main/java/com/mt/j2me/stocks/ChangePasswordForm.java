/*
 * Lets the user change their password. The constructor pushes a three-field form onto the Login
 * screen stack, and commandAction checks the entries locally. Only entries that pass are sent as a
 * POST "ChangePassword" request, whose reply comes back to onResponse. Each alert is pushed over
 * the form, and the command that dismisses it decides how many screens are popped.
 */
package com.mt.j2me.stocks;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ChangePasswordForm implements ResponseListener, CommandListener{
	private Form form				=	null;
	private TextField oldPasswordField	=	null;
	private TextField newPasswordField	=	null;
	private TextField confirmField	=	null;
	private Command changeCommand	=	null;
	private Command okCommand	=	null;
	private Command successCommand	= null;
	private Command backCommand	=	null;
	private Alert alert	=	null;
	private Login login	=	null;
	private String oldPassword = null;
	private String loginId = null;
	private ServerRequest request	=	null;
	public ChangePasswordForm( String loginId, String oldPassword, Login login, ServerRequest request )
	{
		this.loginId = loginId;
		this.login	=	login;
		this.oldPassword	=	oldPassword;
		this.request = request;
		form	=	new Form( "Change Password" );
		oldPasswordField	=	new TextField( "Old Password", "", 12, TextField.PASSWORD );
		newPasswordField	=	new TextField( "New Password", "", 12, TextField.PASSWORD );
		confirmField		=	new TextField( "Comfirm Password", "", 12, TextField.PASSWORD );
		changeCommand		=	new Command( "Change Password", Command.OK, 1 );
		backCommand			=	new Command( "Back", Command.BACK, 2 );
		form.append( oldPasswordField );
		form.append( newPasswordField );
		form.append( confirmField );
		form.addCommand( changeCommand );
		form.addCommand( backCommand);
		form.setCommandListener( this );
		this.login.showScreen( form );
	}
	private void showAlert( String message )
	{
		alert	=	new	Alert( "ALERT", message, null, null );
		alert.setTimeout( Alert.FOREVER );
		okCommand	=	new Command( "OK", Command.OK, 1 );
		alert.addCommand( okCommand );
		alert.setCommandListener( this );
		this.login.showScreen( alert );
	}
	public void commandAction( Command c, Displayable s )
	{
		// OK on an error alert pops only the alert, so the form comes back with its typed values.
		if( c == okCommand )
		{
			this.login.popScreen();
		}
		else if( c == successCommand )
		{
			// successCommand exists only after a successful reply; the two pops remove the success
			// alert and then the form itself.
			this.login.popScreen();
			this.login.popScreen();

		}
		else if( c == backCommand )
		{
			this.login.popScreen();
		}
		else if( c == changeCommand )
		{
			// The checks run in order, and the first failure shows one alert and returns. The old
			// password is trimmed and compared with the value given to the constructor, not with
			// the server.
			if( oldPasswordField != null )
			{
				String value	=	oldPasswordField.getString().trim();
				if( !value.equals( oldPassword ) )
				{
					showAlert( "Old Password is incorrect." );
					return;
				}
			}
			if( newPasswordField != null )
			{
				String value	=	newPasswordField.getString().trim();
				// Length is counted after trimming, so " ab1! " becomes 4 characters and is
				// rejected.
				if( value.length() < 6 )
				{
					showAlert( "New Password should be of minimum six characters." );
					return;
				}
			}
			if( newPasswordField != null )
			{
				String value	=	newPasswordField.getString().trim();

				if( value.length() >= 6 )
				{
					boolean letter = false;
					boolean specialChar	=	false;
					boolean digit	=	false;
					String temp= newPasswordField.getString().trim();
					// ASCII A–Z and a–z count as letters and '0'–'9' as digits; anything else
					// counts as special, including inner spaces and non-ASCII letters. For
					// example, "abc12!" sets all three flags, while "abcdef1" has no special
					// character and gets the alphanumeric alert.
					for( int i = 0; i < temp.length(); i++ )
					{
						char ch	=	temp.charAt( i );
						if( (ch >= 65 && ch <= 90) || (ch >= 97 && ch <= 122) )
						{

							letter	=	true;


						}
						else if(ch <= (char)57 && ch >= (char)48 )
						{
							digit	=	true;

						}

						else
						{
							specialChar	=	true;
						}
					}
					System.out.println( "LoginID:--->"+loginId );
					if( letter == true && specialChar == true && digit == true )
					{
						if( !confirmField.getString().trim().equals( newPasswordField.getString().trim() ))
						{
								showAlert( "Please entered for the field Comfirm Password does not match with  \"New Password\" " );
								return;
						}
						// formParams and values are parallel arrays, and each name is paired with
						// the value at the same index.
						String	formParams[]		=	new String[4];
						int count = 0;

						formParams[count++]	=	"LoginKey";
						formParams[count++]	=	"OldPassword";
						formParams[count++]	=	"PHPassword";
						formParams[count]		=	"ConfirmPassword";
						count	=	0;
						String	values[]	=	new String[4];
						values[count++]	=	loginId;
						values[count++]		=	oldPasswordField.getString().trim();
						values[count++]		=	newPasswordField.getString().trim();
						values[count]		=	confirmField.getString().trim();
						request.configure( "ChangePassword", formParams, values, "POST", this.login );

						request.execute( this );
					}
					else
					{
						showAlert( "Password must be aphanumeric with atleast one special character." );
					}
				}
			}
		}
	}

	public void onResponse( ServerRequest request )
	{
		// A reply other than HTTP 200 is ignored, and the form stays on screen with no message.
		if( request.getResponseCode() == 200 )
		{
			StringBuffer resultString	=	request.getResponseBody();
			System.out.println( "\nResult===>"+resultString.toString() );
			// A leading '0' marks success; with any other first character, the body is shown as an
			// error with its first two and last two characters removed.
			if( resultString.charAt( 0 ) == '0' )
			{
				alert	=	new	Alert( "ALERT", "Your password has changed.", null, null );
				alert.setTimeout( Alert.FOREVER );
				successCommand	=	new Command( "OK", Command.OK, 1 );
				alert.addCommand( successCommand );
				alert.setCommandListener( this );
				this.login.showScreen( alert );
			}
			else
			{
				int temp	=	Integer.parseInt( resultString.toString().substring( 0, 2 ) );
				String message	=	resultString.toString().substring( 2, resultString.length()-2);
				showAlert( message );
			}
		}
	}

}
