/*
 * Lets the user tick up to twelve named players and then draws four different names at random from
 * the ticked ones. onCreate wires the views, restores names and tick states from the "players"
 * preferences, and may show a start-up dialog. A press on the generate button in onClick writes
 * the current state back to those preferences and, if at least four are ticked, swaps the choose
 * view for the roulette view and calls roll. roll reads the ticked names back from the preferences
 * rather than from the views, so it depends on onClick committing first. A second press returns to
 * the choose view.
 */
package com.quaroVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ChoosePlayers extends Activity implements View.OnClickListener{
	ScrollView chooseLayout;
	RelativeLayout rouletteLayout;
	EditText p1Text,p2Text,p3Text,p4Text,p5Text,p6Text,p7Text,p8Text,p9Text,p10Text,p11Text,p12Text;
	CheckBox p1Check,p2Check,p3Check,p4Check,p5Check,p6Check,p7Check,p8Check,p9Check,p10Check,p11Check,p12Check;
	Button generateButton;
	/**
	 * Holds either "choose" or "roulette" and decides which branch the next generate press takes;
	 * it starts as "choose", so the first press saves and draws.
	 */
	String viewStatus="choose";
	TextView roulette1Text,roulette2Text,roulette3Text,roulette4Text;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setplayers);
        
        // The dialog appears on each launch until the user presses No, which stores "no" under
        // "answer". A missing key reads as "yes", so a fresh install shows it, and Yes only
        // dismisses it.
        final SharedPreferences viewMessage = getSharedPreferences("view message", MODE_PRIVATE);
        String answer= viewMessage.getString("answer", "yes");
        if(answer.equals("yes")){
        	new AlertDialog.Builder(ChoosePlayers.this).setIcon(R.drawable.wallid).setTitle(" ").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
          		SharedPreferences.Editor editor = viewMessage.edit();
        		editor.putString("answer", "no");
        		editor.commit();
                }
            }).show();
        }
        
        // The typeface is loaded once and shared by the four result labels and the generate
        // button.
        Typeface tf= Typeface.createFromAsset(getAssets(), "advertising.ttf");
        
        p1Text = findViewById(R.id.playerText01);
		p2Text = findViewById(R.id.playerText02);
		p3Text = findViewById(R.id.playerText03);
		p4Text = findViewById(R.id.playerText04);
		p5Text = findViewById(R.id.playerText05);
		p6Text = findViewById(R.id.playerText06);
		p7Text = findViewById(R.id.playerText07);
		p8Text = findViewById(R.id.playerText08);
		p9Text = findViewById(R.id.playerText09);
		p10Text = findViewById(R.id.playerText10);
		p11Text = findViewById(R.id.playerText11);
		p12Text = findViewById(R.id.playerText12);
		
		// Every checkbox reports to this activity's onClick, but onClick acts only on
		// generateButton, so a checkbox click just toggles that box.
		p1Check = findViewById(R.id.playerCheck01);
		p1Check.setOnClickListener(this);
		p2Check  = findViewById(R.id.playerCheck02);
		p2Check.setOnClickListener(this);
		p3Check  = findViewById(R.id.playerCheck03);
		p3Check.setOnClickListener(this);
		p4Check  = findViewById(R.id.playerCheck04);
		p4Check.setOnClickListener(this);
		p5Check  = findViewById(R.id.playerCheck05);
		p5Check.setOnClickListener(this);
		p6Check  = findViewById(R.id.playerCheck06);
		p6Check.setOnClickListener(this);
		p7Check = findViewById(R.id.playerCheck07);
		p7Check.setOnClickListener(this);
		p8Check  = findViewById(R.id.playerCheck08);
		p8Check.setOnClickListener(this);
		p9Check  = findViewById(R.id.playerCheck09);
		p9Check.setOnClickListener(this);
		p10Check  = findViewById(R.id.playerCheck10);
		p10Check.setOnClickListener(this);
		p11Check = findViewById(R.id.playerCheck11);
		p11Check.setOnClickListener(this);
		p12Check  = findViewById(R.id.playerCheck12);
		p12Check.setOnClickListener(this);
		
		roulette1Text = findViewById(R.id.rouletteText1);
		roulette1Text.setTypeface(tf);
		roulette2Text = findViewById(R.id.rouletteText2);
		roulette2Text.setTypeface(tf);
		roulette3Text = findViewById(R.id.rouletteText3);
		roulette3Text.setTypeface(tf);
		roulette4Text = findViewById(R.id.rouletteText4);
		roulette4Text.setTypeface(tf);		

		generateButton = findViewById(R.id.generatePlayersButton);
		generateButton.setOnClickListener(this);
		generateButton.setTypeface(tf);
		generateButton.setText("\ufedb\ufeee\u0651\ufee5 \ufed3\ufeae\ufef3\ufed8\ufef4\ufee6");
		
		
		chooseLayout = findViewById(R.id.ScrollView);
		rouletteLayout = findViewById(R.id.playersRouletteLayout);
		
		// Tick states are stored as the strings "1" and "0". Any other value, including the "not
		// found" default on first run, leaves the box unticked.
		SharedPreferences settings = getSharedPreferences("players", MODE_PRIVATE);
    	if(settings.getString("p1Check", "not found").equals("1"))
    		p1Check.setChecked(true);
    	else
    		p1Check.setChecked(false);
    	if(settings.getString("p2Check", "not found").equals("1"))
    		p2Check.setChecked(true);
    	else
    		p2Check.setChecked(false);
    	if(settings.getString("p3Check", "not found").equals("1"))
    		p3Check.setChecked(true);
    	else
    		p3Check.setChecked(false);
    	if(settings.getString("p4Check", "not found").equals("1"))
    		p4Check.setChecked(true);
    	else
    		p4Check.setChecked(false);
    	if(settings.getString("p5Check", "not found").equals("1"))
    		p5Check.setChecked(true);
    	else
    		p5Check.setChecked(false);
    	if(settings.getString("p6Check", "not found").equals("1"))
    		p6Check.setChecked(true);
    	else
    		p6Check.setChecked(false);
    	if(settings.getString("p7Check", "not found").equals("1"))
    		p7Check.setChecked(true);
    	else
    		p7Check.setChecked(false);
    	if(settings.getString("p8Check", "not found").equals("1"))
    		p8Check.setChecked(true);
    	else
    		p8Check.setChecked(false);
    	if(settings.getString("p9Check", "not found").equals("1"))
    		p9Check.setChecked(true);
    	else
    		p9Check.setChecked(false);
    	if(settings.getString("p10Check", "not found").equals("1"))
    		p10Check.setChecked(true);
    	else
    		p10Check.setChecked(false);
    	if(settings.getString("p11Check", "not found").equals("1"))
    		p11Check.setChecked(true);
    	else
    		p11Check.setChecked(false);
    	if(settings.getString("p12Check", "not found").equals("1"))
    		p12Check.setChecked(true);
    	else
    		p12Check.setChecked(false);

    	// Each name's default is the field's own current text, so when no name has been saved the
    	// field keeps whatever text the layout gave it.
    	p1Text.setText(settings.getString("p1Name", p1Text.getText()+""));
    	p2Text.setText(settings.getString("p2Name", p2Text.getText()+""));
    	p3Text.setText(settings.getString("p3Name", p3Text.getText()+""));
    	p4Text.setText(settings.getString("p4Name", p4Text.getText()+""));
    	p5Text.setText(settings.getString("p5Name", p5Text.getText()+""));
    	p6Text.setText(settings.getString("p6Name", p6Text.getText()+""));
    	p7Text.setText(settings.getString("p7Name", p7Text.getText()+""));
    	p8Text.setText(settings.getString("p8Name", p8Text.getText()+""));
    	p9Text.setText(settings.getString("p9Name", p9Text.getText()+""));
    	p10Text.setText(settings.getString("p10Name", p10Text.getText()+""));
    	p11Text.setText(settings.getString("p11Name", p11Text.getText()+""));
    	p12Text.setText(settings.getString("p12Name", p12Text.getText()+""));
		
    	// Only the first name field gets a watcher. On any edit it sets the first checkbox's
    	// selected state, which is separate from the checked state that onClick counts.
    	p1Text.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) {
            	p1Check.setSelected(true);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	p1Check.setSelected(true);
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	p1Check.setSelected(true);
            }
    	});
    }
    @Override
    public void onClick(View b) {
    	if(b.equals(generateButton)){
    		// counter tallies ticked boxes in the same pass that writes their states, so saving
    		// and counting cannot disagree.
    		int counter=0;
    		if(viewStatus.equals("choose")){
		    	// All twelve states and names are saved on every press, even when fewer than four
		    	// are ticked, so the next launch restores what the user entered.
		    	SharedPreferences settings = getSharedPreferences("players", MODE_PRIVATE);
		  		SharedPreferences.Editor editor = settings.edit();
		    	if(p1Check.isChecked()){
		  			editor.putString("p1Check", "1");
		  			counter++;
		    	}
		  		else
		  			editor.putString("p1Check", "0");
		    	if(p2Check.isChecked()){
		    		editor.putString("p2Check", "1");
		    		counter++;
		    	}
		  		else
		  			editor.putString("p2Check", "0");
		    	if(p3Check.isChecked()){
		  			editor.putString("p3Check", "1");
		  			counter++;
		    	}
		  		else
		  			editor.putString("p3Check", "0");
		    	if(p4Check.isChecked()){
		  			editor.putString("p4Check", "1");
		  			counter++;
		    	}
		  		else
		  			editor.putString("p4Check", "0");
		    	if(p5Check.isChecked()){
		  			editor.putString("p5Check", "1");
		  			counter++;
		    	}
		  		else
		  			editor.putString("p5Check", "0");
		    	if(p6Check.isChecked()){
		  			editor.putString("p6Check", "1");
		  			counter++;
		    	}
		  		else
		  			editor.putString("p6Check", "0");
		    	if(p7Check.isChecked()){
		  			editor.putString("p7Check", "1");
		  			counter++;
		    	}
		  		else
		  			editor.putString("p7Check", "0");
		    	if(p8Check.isChecked()){
		  			editor.putString("p8Check", "1");
		  			counter++;
		    	}
		  		else
		  			editor.putString("p8Check", "0");
		    	if(p9Check.isChecked()){
		  			editor.putString("p9Check", "1");
		  			counter++;
		    	}
		  		else
		  			editor.putString("p9Check", "0");
		    	if(p10Check.isChecked()){
		  			editor.putString("p10Check", "1");
		  			counter++;
		    	}
		  		else
		  			editor.putString("p10Check", "0");
		    	if(p11Check.isChecked()){
		  			editor.putString("p11Check", "1");
		  			counter++;
		    	}
		  		else
		  			editor.putString("p11Check", "0");
		    	if(p12Check.isChecked()){
		  			editor.putString("p12Check", "1");
		  			counter++;
		    	}
		  		else
		  			editor.putString("p12Check", "0");
		    	
		  		editor.putString("p1Name", p1Text.getText()+"");
		  		editor.putString("p2Name", p2Text.getText()+"");
		  		editor.putString("p3Name", p3Text.getText()+"");
		  		editor.putString("p4Name", p4Text.getText()+"");
		  		editor.putString("p5Name", p5Text.getText()+"");
		  		editor.putString("p6Name", p6Text.getText()+"");
		  		editor.putString("p7Name", p7Text.getText()+"");
		  		editor.putString("p8Name", p8Text.getText()+"");
		  		editor.putString("p9Name", p9Text.getText()+"");
		  		editor.putString("p10Name", p10Text.getText()+"");
		  		editor.putString("p11Name", p11Text.getText()+"");
		  		editor.putString("p12Name", p12Text.getText()+"");
		  		// commit writes synchronously before returning, which roll relies on because it
		  		// reads these same keys back a few lines later.
		  		editor.commit();
		  		
		  		// Four matches the four result labels, and at least four ticks guarantee roll
		  		// always has a name for each pick. For example, 3 ticked shows the toast and the
		  		// choose view stays; 4 or more switches views.
		  		if(counter<4){
		  			Toast.makeText(this, "Please choose at least 4 players!", 1000).show();
		  			
		  		}
		  		else{
		  			viewStatus="roulette";
		  			generateButton.setText("\ufead\ufe9f\ufeee\ufec9");
		  			chooseLayout.setVisibility(View.INVISIBLE);
		  			rouletteLayout.setVisibility(View.VISIBLE);
		  			// Old results are cleared first so that nothing from an earlier draw shows if
		  			// the layout appears before roll fills it.
		  			roulette1Text.setText("");
		  			roulette2Text.setText("");
		  			roulette3Text.setText("");
		  			roulette4Text.setText("");
		  			// The keyboard may still be open from editing names, so it is hidden before
		  			// the results are shown.
		  			InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		  			imm.hideSoftInputFromWindow(generateButton.getWindowToken(), 0);
		  			roll();
		  		}
    		}
    		else if(viewStatus.equals("roulette")){
    			// This branch only restores the choose view and resets the button text. Nothing is
    			// saved or drawn, and the result labels keep the last draw while hidden.
    			generateButton.setText("\ufedb\ufeee\u0651\ufee5 \ufed3\ufeae\ufef3\ufed8\ufef4\ufee6");
    			viewStatus="choose";
    			chooseLayout.setVisibility(View.VISIBLE);
	  			rouletteLayout.setVisibility(View.INVISIBLE);
    		}
    	}
    }
    /**
     * Rebuilds the candidate list from the saved ticks in slot order 1 to 12, then fills the four
     * labels by drawing and removing one name at a time. It assumes at least four ticked slots,
     * which onClick checks before calling it.
     */
    private void roll(){
    	int number=0;
    	List<String> playersList= new ArrayList<String>();
    	SharedPreferences settings = getSharedPreferences("players", MODE_PRIVATE);
    	// "XXX" is only the fallback when a ticked slot has no saved name; onClick always saves
    	// all twelve names alongside the ticks.
    	if(settings.getString("p1Check", "not found").equals("1"))
    		playersList.add(settings.getString("p1Name", "XXX"));
    	if(settings.getString("p2Check", "not found").equals("1"))
    		playersList.add(settings.getString("p2Name", "XXX"));
    	if(settings.getString("p3Check", "not found").equals("1"))
    		playersList.add(settings.getString("p3Name", "XXX"));
    	if(settings.getString("p4Check", "not found").equals("1"))
    		playersList.add(settings.getString("p4Name", "XXX"));
    	if(settings.getString("p5Check", "not found").equals("1"))
    		playersList.add(settings.getString("p5Name", "XXX"));
    	if(settings.getString("p6Check", "not found").equals("1"))
    		playersList.add(settings.getString("p6Name", "XXX"));
    	if(settings.getString("p7Check", "not found").equals("1"))
    		playersList.add(settings.getString("p7Name", "XXX"));
    	if(settings.getString("p8Check", "not found").equals("1"))
    		playersList.add(settings.getString("p8Name", "XXX"));
    	if(settings.getString("p9Check", "not found").equals("1"))
    		playersList.add(settings.getString("p9Name", "XXX"));
    	if(settings.getString("p10Check", "not found").equals("1"))
    		playersList.add(settings.getString("p10Name", "XXX"));
    	if(settings.getString("p11Check", "not found").equals("1"))
    		playersList.add(settings.getString("p11Name", "XXX"));
    	if(settings.getString("p12Check", "not found").equals("1"))
    		playersList.add(settings.getString("p12Name", "XXX"));
   		 
   		 // Picks an index in 0..size-1, each with the same odds, by cutting a random value in
   		 // [0, size) down; with 5 names, random*5 gives 0..4. Each pick removes the name, so the
   		 // four slots never repeat a player.
   		 number= (int)(Math.random()*playersList.size());
   		 roulette1Text.setText(playersList.get(number)+"");
   		 playersList.remove(number);
   		 
   		 // The list is one shorter after each removal; with 5 ticked players the draws use sizes
   		 // 5, 4, 3 and then 2.
   		 number= (int)(Math.random()*playersList.size());
   		 roulette2Text.setText(playersList.get(number)+"");
   		 playersList.remove(number);
   		 
   		 number= (int)(Math.random()*playersList.size());
   		 roulette3Text.setText(playersList.get(number)+"");
   		 playersList.remove(number);
   		 
   		 // The last name is not removed because the list is not used again. With exactly four
   		 // ticked players the size here is 1, so the index is always 0 and the remaining name
   		 // fills the fourth label.
   		 number= (int)(Math.random()*playersList.size());
   		 roulette4Text.setText(playersList.get(number)+"");
   		 
    }
}
