/*
 * Status row that switches between a waiting label with the progress bar hidden and a loading
 * label with the bar shown. The attribute constructor inflates the row, reads both labels from XML
 * when they are given, and starts in the waiting state. Callers then toggle with onLoading and
 * onWaiting.
 */
package miriren.groups.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import miriren.groups.R;

public class LoadingView extends LinearLayout
{
    String loadingStr = "loading";
    String waitStr = "refresh";
    private LayoutInflater mInflater;
    Context context;
    View refView ;
    TextView textView;
    ProgressBar progressBar;
    
    public LoadingView(Context context)
    {
        super(context);
        this.context = context;
    }
    
    public LoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.load);
        
        // Index 0 of the load styleable is the loading label and index 1 the waiting label. A
        // missing attribute keeps the default.
        loadingStr = ta.getString(0) == null ? loadingStr : ta.getString(0);
        waitStr = ta.getString(1) == null ? waitStr : ta.getString(1);
        
        mInflater = LayoutInflater.from(context);
        // Only this constructor inflates the row and finds textView and progressBar, which both
        // state methods use.
        refView = mInflater.inflate(R.layout.ref, null);
        
        addView(refView);
        
        textView = (TextView)refView.findViewById(R.id.ref);
        progressBar = (ProgressBar)refView.findViewById(R.id.refbar);
        progressBar.setIndeterminate(false);
        
        onWaiting();
    }

    public void setLoadingStr(String loadingStr)
    {
        // The new text appears on the next onLoading call; the label already shown is not
        // refreshed.
        this.loadingStr = loadingStr;
    }

    public void setWaitStr(String waitStr)
    {
        this.waitStr = waitStr;
    }
    
    public void onLoading()
    {
        textView.setText(loadingStr);
        progressBar.setVisibility(View.VISIBLE);
    }
    
    public void onWaiting()
    {
        textView.setText(waitStr);
        progressBar.setVisibility(View.GONE);
    }
}
