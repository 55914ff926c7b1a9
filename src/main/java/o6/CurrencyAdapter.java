package o6;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import app.calc.ui.CurrencyItem;

/**
 * The rows of the currency choose list: code and name. Recent currencies show in bold, the current
 * one and the searched text in highlightColor; a tap hands the row's item to listener. The screen
 * sets the fields and keeps itemCount equal to the size of items.
 */
public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.ViewHolder> {

    /** Hears which currency was tapped. */
    public interface OnItemSelectedListener {
        void onItemSelected(CurrencyItem item);
    }

    public Context context;
    public int highlightColor;
    public ArrayList items;
    public String currentCode;
    public String query;
    public int itemCount;
    public OnItemSelectedListener listener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView codeTextView;
        public final TextView nameTextView;

        public ViewHolder(View view) {
            super(view);
            codeTextView = view.findViewById(android.R.id.text1);
            nameTextView = view.findViewById(android.R.id.text2);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CurrencyItem item = (CurrencyItem) items.get(position);
        holder.codeTextView.setText(highlight(item.code, item.code.equals(currentCode)));
        holder.codeTextView.setTypeface(null, item.recent ? Typeface.BOLD : Typeface.NORMAL);
        holder.nameTextView.setText(highlight(item.name, false));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemSelected(item);
            }
        });
    }

    /** The text with the searched part, or all of it when whole, in highlightColor. */
    private CharSequence highlight(String text, boolean whole) {
        int start = whole ? 0 : query == null || query.isEmpty() ? -1
                : text.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
        if (start < 0) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(highlightColor), start, whole ? text.length() : start + query.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }
}
