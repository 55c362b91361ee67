/*
 * Shows a list of JSON objects as rows in a list or spinner, with a layout inflated per row. Each
 * row shows two text fields read from its object and an icon picked by substring matching on a
 * third field. getView and getDropDownView both delegate to buildView, which always inflates a
 * fresh row. getCount and getItem read the list handed to the constructor.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.master.superudp.vpn.R;

import java.util.List;

import org.json.JSONObject;

import static util.Strings.decode;

public class NetworkAdapter extends ArrayAdapter {
    /**
     * The list given to the constructor, also passed to the ArrayAdapter superclass; getCount,
     * getItem and buildView index into it.
     */
    public List<JSONObject> items;
    public Context context;
     /**
      * Inflates a new row on every call, ignoring any view offered for reuse, and fills it from
      * the item at position. Any exception is caught and dropped, such as a missing key, a bad
      * index, or a null field. The row is still returned, keeping whatever text and icon were set
      * before the failure.
      */
     public View buildView(int position, ViewGroup parent) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params without adding it; the list view adds the row itself.
        View networkView = LayoutInflater.from(context).inflate(R.layout.network_item, parent, false);
        TextView networkTextView = networkView.findViewById(R.id.network_textview);
        TextView networksTextView = networkView.findViewById(R.id.networks);
        ImageView networkIconImageView = networkView.findViewById(R.id.network_icon);
        try {
            // An out-of-range position throws here, inside the try, so the row comes back with no
            // text set.
            JSONObject item = items.get(position);
            // Each getString throws JSONException if its key is absent, which skips the remaining
            // steps for this row.
            networkTextView.setText(item.getString(decode("", "")));
            networksTextView.setText(item.getString(decode("", "")));
            // Lowercased before matching, so every key below is compared against a lowercase name.
            String imageName = item.getString(decode("", "")).toLowerCase();
            // Branches are tried top to bottom, and the first key contained anywhere in the name
            // wins. If one key also occurs inside another key, the branch for the longer one must
            // sit above it. Moving branches can change which icon a row gets. Example: a name
            // containing both the second and fifth keys gets the second branch's icon.
            if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_wifi);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_etisalat);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_du);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_zain);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_stc);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_mobily);
            } else if (imageName.contains(decode("", "")) || imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_vivobee);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_vodafone);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_ooredoo);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_dhiraagu);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_lebera);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_jio);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_robi);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_airtel);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_digi);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_starhub);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_imagin);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_whatsapp);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_facebook);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_twitter);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_youtube);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_wechat);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_netflix);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_tiktok);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_bkash);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_deezer);
            } else if (imageName.contains(decode("", ""))) {
                // Shares its drawable with an earlier branch; a name that also holds that earlier
                // branch's key stops there and never reaches this test.
                networkIconImageView.setImageResource(R.drawable.ic_etisalat);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_friendi);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_google);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_grameenphone);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_imo);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_instagram);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_jawwy);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_jazz);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_messanger);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_mobitel);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_mtn);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_omantel);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_drago);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_pubg);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_singtel);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_sun);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_telegram);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_telenor);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_teletalk);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_virgin);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_viva);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_viva_kuwait);
            } else if (imageName.contains(decode("", ""))) {
                // Same drawable as the first branch but a separate key; this test runs only when
                // none of the keys above matched.
                networkIconImageView.setImageResource(R.drawable.ic_wifi);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_your_freedom);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_zee);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_zong);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_banglalink);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_gp);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_dst);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_globe);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_flexi);
            }  else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_gmail);
            }  else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_likee);
            }   else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_nogod);
            }  else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_playstore);
            }  else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_progresif);
            }   else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_snapchat);
            }  else if (imageName.contains(decode("", ""))) {
                // One of several branches pointing at the same drawable, so different keys can
                // produce identical icons.
                networkIconImageView.setImageResource(R.drawable.ic_starhub);
            }  else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_uber);
            }  else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_unfone);
            }   else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_viber);
            }   else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_video_game);
            }   else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_zoom);
            }  else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_stream);
            }  else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_nos);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_soundcloud);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_vinaphone);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_skype);
            } else if (imageName.contains(decode("", ""))) {
                // Another key mapped to a drawable already used higher up; its position only
                // matters against keys tested before it.
                networkIconImageView.setImageResource(R.drawable.ic_starhub);
            }
             else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_alo);
            }
             else if (imageName.contains(decode("", ""))) {
                // Shares its drawable with an early branch; it is reached only when every earlier
                // key is absent from the name.
                networkIconImageView.setImageResource(R.drawable.ic_du);
            } else if (imageName.contains(decode("", ""))) {
                // Again a drawable used by earlier branches; order still decides which branch
                // claims a name holding several keys.
                networkIconImageView.setImageResource(R.drawable.ic_starhub);
            } else if (imageName.contains(decode("", ""))) {
                networkIconImageView.setImageResource(R.drawable.ic_batelco);
            } else {
                // Reached only when no key above is contained in the name; the launcher icon is
                // the default.
                networkIconImageView.setImageResource(R.drawable.ic_launcher);
            }
        } catch (Exception ignore) {
        }
        // Returned even after a caught failure, so the adapter hands back a row for every position
        // it is asked about.
        return networkView;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown entries use the same layout and binding as the closed spinner view.
        return buildView(position, parent);
    }
    public NetworkAdapter(Context context, List<JSONObject> items) {
        // The layout id passed here is not what rows use; buildView inflates its own layout on
        // each call.
        super(context, R.layout.network_item, items);
        this.items = items;
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, parent);
    }
    @Override
    public int getCount() {
        // Counts the constructor's list; a null list would throw here.
        return items.size();
    }
    @Override
    public int getPosition(Object item) {
        // The cast rejects anything that is not a JSONObject with ClassCastException before the
        // superclass searches its list.
        return super.getPosition((JSONObject) item);
    }
    @Override
    public Object getItem(int position) {
        // Position must be within 0 to getCount() - 1, or List.get throws.
        return items.get(position);
    }
}
