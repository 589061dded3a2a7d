/*
 * Lists languages, shows a check icon on the chosen one, and saves a new choice to
 * PreferenceHelper when a row's name is tapped. The constructor takes the stored preference, which
 * has the form code,name, and keeps only the code. Each bind marks a row selected when its code
 * matches that code, ignoring case. A tap hides the previous row's icon, records the tapped row as
 * selected, writes the preference and notifies the listener.
 */
package com.evrorex.biblimags.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.GetLanguages;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    private Context context;
    private List<GetLanguages> languages;
    private OnLanguageSelectedListener listener;
    /**
     * Index and icon of the row currently shown as checked; -1 means no row has been marked yet.
     */
    private int selectedPosition = -1;
    private String selectedCode;
    private ImageView selectedIcon;

    public LanguageAdapter(List<GetLanguages> languages, Context context, OnLanguageSelectedListener languageSelectedListener, String selectedLanguage) {
        this.languages = languages;
        this.context = context;
        this.listener = languageSelectedListener;
        // stored preference has the form "code,name"
        if (selectedLanguage != null && !selectedLanguage.equalsIgnoreCase("")) {
            // For example, a stored value "fr,French" gives selectedCode "fr". A value with no
            // comma is used whole.
            this.selectedCode = selectedLanguage.split(",")[0];
        } else {
            this.selectedCode = "";
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, final int position) {
        holder.nameText.setText(languages.get(position).getLang());
        final GetLanguages language = languages.get(position);

        // The selected flag is recomputed from the constructor's code on every bind, so it
        // overrides any flag set on the item before it reached the adapter.
        if (this.selectedCode.equalsIgnoreCase(language.getLang_code())) {
            language.setSelected(true);
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            language.setSelected(false);
            holder.checkIcon.setVisibility(View.GONE);
        }

        if (language.isSelected()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            this.selectedPosition = position;
            this.selectedIcon = holder.checkIcon;
        }

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                language.setSelected(true);
                holder.checkIcon.setVisibility(View.VISIBLE);

                // The previous row's icon is hidden only when it belongs to a different position,
                // so tapping the checked row again keeps it checked.
                if (selectedPosition != -1 && selectedPosition != position) {
                    languages.get(selectedPosition).setSelected(false);
                    // selectedIcon is always set together with selectedPosition, so it is non-null
                    // whenever a position has been recorded.
                    if (selectedIcon.getVisibility() == View.VISIBLE) {
                        selectedIcon.setVisibility(View.GONE);
                    }
                }
                selectedPosition = position;
                selectedIcon = holder.checkIcon;

                if (listener != null) {
                    // The preference is written only when a listener is set. An empty code, as
                    // used by the All entry, is stored as an empty string rather than ",All". A
                    // later constructor then keeps an empty code, which matches the All row.
                    if (language.getLang_code().equalsIgnoreCase("")) {
                        listener.onLanguageSelected("");
                        PreferenceHelper.getInstance(context).setSelectedLanguage("");
                    } else {
                        listener.onLanguageSelected(language.getLang_code());
                        PreferenceHelper.getInstance(context).setSelectedLanguage(language.getLang_code() + "," + language.getLang());
                    }
                }
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_list_new, parent, false);
        LanguageViewHolder languageViewHolder = new LanguageViewHolder(view);
        return languageViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView checkIcon;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_lang);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_clicked_item);
            checkIcon.setVisibility(View.GONE);
            LinearLayout parentLayout = (LinearLayout) itemView.findViewById(R.id.linearlayout);
        }
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(String languageCode);
    }
}
