/*
 * Manages six input items on a caller-supplied Form for describing a trading instrument: symbol,
 * series and strike text fields and popups for instrument type, expiry and option type. The
 * constructor reads comma-separated type lists from the ExchangeListLoader lookup and the expiry
 * tables from ExchangeListLoader2, and appends every item in its reset state. setSelection decides
 * which fields become editable and which type ranges and expiries are offered for an
 * exchange/segment pair, and updateForType adjusts strike and option type after an instrument type
 * is picked. The getters read the items back as query strings, treating index 0 ("SELECT") of each
 * popup as nothing chosen.
 */
package com.mt.j2me.stocks.model;

import com.mt.j2me.stocks.ExchangeListLoader;
import com.mt.j2me.stocks.ExchangeListLoader2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class InstrumentForm {
	private TextField symbolField =null;
	private TextField seriesField=null;
	private TextField strikeField=null;
	private ChoiceGroup instTypeGroup=null;
	private ChoiceGroup expiryGroup=null;
	private ChoiceGroup optTypeGroup=null;
	private Form form=null;
	private Hashtable config;
	private String[] inputTypes;
	private String[] outputTypes;
	/**
	 * data maps keys such as "1^2" to expiry tables; expiries holds the table picked by the last
	 * loadExpiries call and stays null until then, which getExpiry checks.
	 */
	private Hashtable data=null;
	private Hashtable expiries=null;
	private ExchangeListLoader settings;

    /**
     * Copies array into inputTypes or outputTypes; which is compared with ==, so it matches only
     * the same string literal object the constructor passes.
     */
    private void setTypes(String[] array,String which){
          int i=0;
          if(which == "iType"){
        	  inputTypes=new String[array.length];
              while(i<=(array.length-1)){
                     inputTypes[i]=array[i].toString();
                     i++;
              }
          }
          if(which == "oType"){
        	  outputTypes=new String[array.length];
              while(i<=(array.length-1)){
            	  outputTypes[i]=array[i].toString();
                     i++;
              }
          }
    }

	public InstrumentForm(Form f){
		form=f;
		config=ExchangeListLoader.getLookup();
		settings=new ExchangeListLoader();
	
		// The lookup must hold "iType" and "oType" entries, or toString() is called on null; their
		// comma-separated parts become the arrays appendOptions copies from by index.
		setTypes(ExchangeListLoader.split(config.get("iType").toString(),","),"iType");
		setTypes(ExchangeListLoader.split(config.get("oType").toString(),","),"oType");
		symbolField=new TextField("Symbol         ","",16,Item.PLAIN);
		seriesField=new TextField("Series           ","",12,Item.PLAIN);
		strikeField=new TextField("Strike           ","",12, TextField.DECIMAL);
		instTypeGroup=new ChoiceGroup("Inst Type     ",ChoiceGroup.POPUP);
		expiryGroup=new ChoiceGroup("Expiry Date  ",ChoiceGroup.POPUP);
		optTypeGroup=new ChoiceGroup("Opt Type      ",ChoiceGroup.POPUP);
		// Resetting before appending makes each popup start with only "SELECT" and each text field
		// start empty and uneditable.
		resetItem(symbolField);
		resetItem(seriesField);
		resetItem(instTypeGroup);
		resetItem(expiryGroup);
		resetItem(strikeField);
		resetItem(optTypeGroup);
		f.append(symbolField);
		f.append(seriesField);
		f.append(instTypeGroup);
		f.append(expiryGroup);
		f.append(strikeField);
		f.append(optTypeGroup);
		data=ExchangeListLoader2.getExchanges();
	}
	
    /**
     * Needs at least three entries: list[0] goes to the symbol and list[2] to the series; list[1]
     * is not used.
     */
    public final void setQuery(String[] list){
    	symbolField.setString(list[0]);
    	seriesField.setString(list[2]);
    }

    /**
     * Expects at least six entries: 1 instrument type, 2 symbol, 3 expiry label, 4 strike, 5
     * option type. The popups must already hold their choices (for example after setSelection and
     * updateForType), or nothing gets selected.
     */
    public final void fillFields(String[] list){
           int i;
           symbolField.setString(list[2]);
           // Under DECIMAL, MIDP rejects text that does not fit; switching to ANY first lets
           // list[4] be set, and on the switch back contents that fail the new constraint are
           // cleared.
           strikeField.setConstraints(TextField.ANY);
           strikeField.setString(list[4]);
           strikeField.setConstraints(TextField.DECIMAL);
           // Each search starts at 1 to skip "SELECT"; with no match the current selection is
           // kept.
           for(i=1;i<expiryGroup.size();i++){
             if(expiryGroup.getString(i).equals(list[3])){
                  expiryGroup.setSelectedIndex(i,true);
                  break;
             }
           }
           // "XX" is the same marker getOptType returns when no option type is chosen, so the
           // popup is left as is.
           if(!list[5].equals("XX")){
             for(i=1;i<optTypeGroup.size();i++){
                if(optTypeGroup.getString(i).equals(list[5])){
                      optTypeGroup.setSelectedIndex(i,true);
                      break;
                }
             }
           }
           for(i=1;i<instTypeGroup.size();i++){
             if(instTypeGroup.getString(i).equals(list[1])){
                    instTypeGroup.setSelectedIndex(i,true);
                    break;
             }
         }
    }

    public final String getSymbol(){
		  return symbolField.getString().trim().toUpperCase();
    }

    public final String getSeries(){
            String temp;
            temp=seriesField.getString().trim().toUpperCase();
            if(temp.length()>0){
                  return temp;
            }
            return "";
    }

    /**
     * Returns the strike times 100 rounded to the nearest whole, e.g. "12.5" gives "1250"; empty
     * gives "-1"; non-numeric text throws NumberFormatException.
     */
    public final String getStrike(){
           String temp;
           temp=strikeField.getString().trim();
           if(temp.length()>0){
              temp=Long.toString((long)Math.floor(Double.parseDouble(temp)*100.00+0.5));
              return temp;
           }
           return "-1";
    }

    /**
     * The "SELECT" placeholder maps to an empty string, so callers cannot tell it from a blank
     * type.
     */
    public final String getInstType(){
    	   if(instTypeGroup.getString(instTypeGroup.getSelectedIndex()).equals("SELECT"))
    		   return "";
           return instTypeGroup.getString(instTypeGroup.getSelectedIndex()).trim();
    }

    /**
     * The popup shows the table's keys, but the value returned comes from the table's value,
     * matched by position. E.g. expiries {"A,B,C"="x,y,z"} prints as "{A,B,C=x,y,z}"; stripping
     * the braces and taking the text after "=" gives "x,y,z", so popup index 2 ("B") returns "y".
     */
    public final String getExpiry(){
           String temp;
           if(expiries!=null){
             if(expiries.size()>0){
                 if(expiryGroup.getSelectedIndex()>0){
                   // Hashtable.toString() wraps the entries in braces, so the first and last
                   // characters are dropped; the positions line up only while the table has one
                   // entry.
                   temp=expiries.toString().substring(1,expiries.toString().length()-1);
                   temp=temp.substring(temp.indexOf("=")+1);
                   String[] list=null;
                   list=splitCsv(temp,',');
                   return list[expiryGroup.getSelectedIndex()-1];
                 }
             }
           }
           return "";
    }

    public final String getOptType(){
          if(optTypeGroup.getSelectedIndex()==0){
        	  return "XX";
          }
           return optTypeGroup.getString(optTypeGroup.getSelectedIndex()).trim();
    }

    /**
     * Only changes to the instrument type popup are handled. Futures types leave strike and option
     * type reset and uneditable; OPTIDX, OPTSTK and COM also reset them, then make strike editable
     * and offer every option type after "SELECT". Other values change nothing.
     */
    public final void updateForType(Item item){
    	if(item==instTypeGroup){
    		if(instTypeGroup.getString(instTypeGroup.getSelectedIndex()).equals("FUTIDX")||instTypeGroup.getString(instTypeGroup.getSelectedIndex()).equals("FUTSTK")){
    			resetItem(strikeField);
    			resetItem(optTypeGroup);
    			return;
    		}
    		if(instTypeGroup.getString(instTypeGroup.getSelectedIndex()).equals("OPTIDX")||instTypeGroup.getString(instTypeGroup.getSelectedIndex()).equals("OPTSTK")){
    			resetItem(strikeField);
    			resetItem(optTypeGroup);
    			strikeField.setConstraints(TextField.ANY);
    			appendOptions(optTypeGroup,0,outputTypes.length);
    			return;
    		}
    		if(instTypeGroup.getString(instTypeGroup.getSelectedIndex()).equals("COM")){
    			resetItem(strikeField);
    			resetItem(optTypeGroup);
    			strikeField.setConstraints(TextField.ANY);
    			appendOptions(optTypeGroup,0,outputTypes.length);
    			return;
    		}
    		if(instTypeGroup.getString(instTypeGroup.getSelectedIndex()).equals("FUTCOM")){
    			resetItem(strikeField);
    			resetItem(optTypeGroup);
    		}
    	}
    }

	/**
	 * Appends entries low through high-1 of the matching type array; high beyond that array's
	 * length throws ArrayIndexOutOfBoundsException, and any other popup is left unchanged.
	 */
	private void appendOptions(ChoiceGroup which,int low,int high){
		int i=low;
		if(which==instTypeGroup){
			while(i<high){
				which.append(inputTypes[i],null);
				i++;
			}
			return;
		}
		if(which==optTypeGroup){
			while(i<high){
				which.append(outputTypes[i],null);
				i++;
			}
			return;
		}
	}

	private void loadExpiries(int item1,int item2){
		   // E.g. item1 1 and item2 2 give the key "1^2"; a key missing from data leaves expiries
		   // null and keys() throws a NullPointerException.
		   String key=new Integer(item1).toString()+"^"+new Integer(item2).toString();
		   String[] temp=null;
           expiries=(Hashtable)data.get(key);
           // Keys land after "SELECT" in the Hashtable's enumeration order.
           for(Enumeration e=expiries.keys();e.hasMoreElements();){
                 expiryGroup.append((String)e.nextElement(),null);
           }
           // the first key holds the comma-separated expiry dates; expand it into separate entries
           temp=splitCsv(expiryGroup.getString(1),',');
           // The combined entry at index 1 is removed and its parts go back in at 1, 2, ..., so
           // "SELECT" stays at 0 and the other keys move below them.
           expiryGroup.delete(1);
           int k=1;
           for(int t=0;t<temp.length;t++){
                 expiryGroup.insert(k,temp[t],null);
                 k++;
           }
	}

    /**
     * Splits target at ch and trims each part, e.g. "x, y,z" on ',' gives ["x", "y", "z"]; an
     * empty target gives an empty array.
     */
    private static String[] splitCsv(String target,char ch){
           int i=0;
           int start=0;
           int end=0;
           boolean hit=false;
           Vector temp=new Vector();
           int over=0;
           int last=target.length();
           while(i<last){
                 // A delimiter closes the field started at start, stored at index end (the count
                 // of delimiters so far), then the next field starts after it.
                 if(target.charAt(i)==ch){
                       if(hit==true){
                             temp.insertElementAt(target.substring(start,i).trim(),end);
                             hit=false;
                       }
                       i++;
                       start=i;
                       if(over<end){
                             over=end;
                       }
                       end++;
                       continue;
                 }
                 hit=true;
                 i++;
           }
           // The text after the last delimiter is added only if it is not empty.
           if(hit==true){
                 temp.insertElementAt(target.substring(start,i).trim(),end);
           }
           int b=temp.size();
           String[] collect=new String[b];
           for(i=0;i<b;i++){
                 collect[i]=temp.elementAt(i).toString();
           }
           return collect;
    }

	private static void resetItem(javax.microedition.lcdui.Item item){
           // Matches the exact runtime class, not subclasses, using Class objects looked up once
           // and cached in the static fields.
           if(item.getClass()==(choiceGroupClass != null ? choiceGroupClass : (choiceGroupClass = classForName("javax.microedition.lcdui.ChoiceGroup")))){
                  ChoiceGroup temp;
                  temp=(ChoiceGroup)item;
                  temp.deleteAll();
                  // Index 0 is always this placeholder, which is why every selection search and
                  // index offset elsewhere starts at 1.
                  temp.append("SELECT",null);
                  return;
           }
           if(item.getClass()==(textFieldClass != null ? textFieldClass : (textFieldClass = classForName("javax.microedition.lcdui.TextField")))){
                  TextField temp;
                  temp=(TextField)item;
                  // UNEDITABLE alone has ANY as its base, so a later setConstraints can make the
                  // field editable again.
                  temp.delete(0,temp.getString().length());
                  temp.setConstraints(TextField.UNEDITABLE);
           }
    }

	/**
	 * Called with an exchange/segment pair; each known pair clears the form and rebuilds it. Pairs
	 * not listed, or with a negative value, leave the form unchanged.
	 */
	public final void setSelection(int item1, int item2) {
		int itemPos1 = item1;
		int itemPos2 = item2;
		if (itemPos1 < 0 || itemPos2 < 0)
			return;
		// Item.PLAIN is 0, the same value as TextField.ANY, so symbol and series take free text;
		// no types or expiries are loaded here.
		if ((itemPos1 == 1 || itemPos1 == 2) && itemPos2 == 1) {
			clearAll();
			symbolField.setConstraints(Item.PLAIN);
			seriesField.setConstraints(Item.PLAIN);
			return;
		} else if (itemPos1 == 1 && itemPos2 == 2) {
			clearAll();
			symbolField.setConstraints(Item.PLAIN);
			seriesField.setConstraints(TextField.UNEDITABLE);
			appendOptions(instTypeGroup, 0, 4);
			loadExpiries(itemPos1, itemPos2);
			strikeField.setConstraints(TextField.NUMERIC);
			appendOptions(optTypeGroup, 0, 4);
			return;
		} else if (itemPos1 == 1 && itemPos2 == 4) {
			clearAll();
			symbolField.setConstraints(Item.PLAIN);
			seriesField.setConstraints(TextField.UNEDITABLE);
			appendOptions(instTypeGroup, 6, 7);
			loadExpiries(itemPos1, itemPos2);
			strikeField.setConstraints(TextField.NUMERIC);
			appendOptions(optTypeGroup, 0, 4);
			return;
		} else if (itemPos1 == 7 && itemPos2 == 4) {
			clearAll();
			symbolField.setConstraints(Item.PLAIN);
			seriesField.setConstraints(TextField.UNEDITABLE);
			appendOptions(instTypeGroup, 6, 8);
			loadExpiries(itemPos1, itemPos2);
			strikeField.setConstraints(TextField.NUMERIC);
			appendOptions(optTypeGroup, 0, 4);
			return;
		} else if (itemPos1 == 2 && itemPos2 == 2) {
			clearAll();
			symbolField.setConstraints(Item.PLAIN);
			seriesField.setConstraints(TextField.UNEDITABLE);
			appendOptions(instTypeGroup, 0, 4);
			loadExpiries(itemPos1, itemPos2);
			strikeField.setConstraints(TextField.NUMERIC);
			appendOptions(optTypeGroup, 0, 4);
			return;
		} else if (itemPos1 == 2 && itemPos2 == 4) {
			clearAll();
			symbolField.setConstraints(Item.PLAIN);
			seriesField.setConstraints(TextField.UNEDITABLE);
			appendOptions(instTypeGroup, 6, 10);
			loadExpiries(itemPos1, itemPos2);
			strikeField.setConstraints(TextField.NUMERIC);
			appendOptions(optTypeGroup, 0, 4);
			return;
		} else if (itemPos1 == 5 && itemPos2 == 4) {
			clearAll();
			symbolField.setConstraints(Item.PLAIN);
			seriesField.setConstraints(TextField.UNEDITABLE);
			appendOptions(instTypeGroup, 6, 8);
			loadExpiries(itemPos1, itemPos2);
			strikeField.setConstraints(TextField.NUMERIC);
			appendOptions(optTypeGroup, 0, 4);
			return;
		} else if ((itemPos1 == 3 || itemPos1 == 4 || itemPos1 == 5) && itemPos2 == 3) {
			clearAll();
			symbolField.setConstraints(Item.PLAIN);
			seriesField.setConstraints(TextField.UNEDITABLE);
			appendOptions(instTypeGroup, 4, 6);
			loadExpiries(itemPos1, itemPos2);
			strikeField.setConstraints(TextField.NUMERIC);
			appendOptions(optTypeGroup, 0, 4);
		} 
		return;
	}

    /**
     * Returns all six items to their initial state: popups holding only "SELECT", text fields
     * empty and uneditable.
     */
    public final void clearAll() {
        resetItem(symbolField);
        resetItem(seriesField);
        resetItem(instTypeGroup);
        resetItem(expiryGroup);
        resetItem(strikeField);
        resetItem(optTypeGroup);
    }
    private static Class choiceGroupClass, textFieldClass;
    /**
     * A missing platform class is rethrown as NoClassDefFoundError, an unchecked error.
     */
    private static Class classForName(String classType) {
        try {
            return Class.forName(classType);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
