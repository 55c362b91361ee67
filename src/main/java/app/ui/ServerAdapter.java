/*
 * Shows server entries in a spinner or list, each entry a string array whose element 0 is shown as
 * text and element 1 names an asset file for the icon. getView and getDropDownView both build a
 * fresh row through buildView. The first row's type label differs from every other row's.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.master.superudp.vpn.R;

import java.io.InputStream;
import java.util.ArrayList;

import static util.Strings.decode;

public class ServerAdapter extends ArrayAdapter<String[]> {
  /**
   * Builds a fresh row per call from the asset icon, the entry's first element, the app name, and
   * a type label chosen only by position.
   */
  public View buildView(int position, ViewGroup parent) {
    // Inflate the layout for the item
    View serverItemView = LayoutInflater.from(getContext()).inflate(R.layout.server_item, parent, false);
     TextView typeTextView = serverItemView.findViewById(R.id.type);
     TextView serversTextView = serverItemView.findViewById(R.id.servers);
     TextView serverTextView = serverItemView.findViewById(R.id.server_textview);
     ImageView serverIconImageView = serverItemView.findViewById(R.id.server_icon);
 

     // Read outside the try, so an entry with fewer than two elements throws out of buildView
     // instead of getting the default icon.
     String iconFile = super.getItem(position)[1];
     try {
     // The asset path is a fixed prefix joined to the entry's second element; a missing or
     // unreadable file reaches the catch, which shows the launcher icon.
     InputStream inputStream = context.getAssets().open(decode("", "") + iconFile);
     Drawable drawable = Drawable.createFromStream(inputStream, null);
     serverIconImageView.setImageDrawable(drawable);
     if (inputStream != null) {
         inputStream.close();
     }
    } catch (Exception e) {
    	serverIconImageView.setImageResource(R.drawable.ic_launcher);
    }
    serversTextView.setText(super.getItem(position)[0]);
    serverTextView.setText(context.getString(R.string.app_name));
    // Position 0 always gets the first label and colour and every other row the second pair,
    // whatever the entry contains.
    if (position == 0) {
       typeTextView.setTextColor(Color.parseColor(decode("", "")));
       typeTextView.setText(decode("", ""));
    } else {
       typeTextView.setTextColor(getContext().getResources().getColor(R.color.green));
       typeTextView.setText(decode("", ""));
    }
    return serverItemView;
}
/**
 * Set in the constructor and used for asset and string lookups in buildView.
 */
public Context context;
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // Return the filled view
    return buildView(position, parent);
}
public ServerAdapter(Context context, ArrayList<String[]> items) {
    super(context, R.layout.server_item, items);
    this.context = context;
}
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return buildView(position, parent);
}
  @Override
  public String[] getItem(int position) {
    return super.getItem(position);
}
}
