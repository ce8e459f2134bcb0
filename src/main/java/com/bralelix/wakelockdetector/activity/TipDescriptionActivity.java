/*
 * Shows one knowledge-base entry. The row id from the intent extras selects a KnowledgeEntry from
 * a helper shared across instances, and each field is bound to a pair of label and value views.
 * bindRow hides both views for an empty field, so only fields with content appear. The tag and
 * reference fields show each semicolon-separated item on its own line.
 */
package com.bralelix.wakelockdetector.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.knowledgebase.KnowledgeBaseHelper;
import com.bralelix.wakelockdetector.knowledgebase.KnowledgeEntry;

import java.io.IOException;

public class TipDescriptionActivity extends BaseActivity
{
    /**
     * Static, so the helper is built once and reused by later instances of this activity. If
     * building it throws, the field stays null and the next onCreate tries again.
     */
    private static KnowledgeBaseHelper knowledgeBase;

    private TextView appNameLabel;
    private TextView appNameView;
    private TextView appDescLabel;
    private TextView appDescView;
    private TextView packageNameLabel;
    private TextView packageNameView;
    private TextView tagLabel;
    private TextView tagView;
    private TextView problemLabel;
    private TextView problemView;
    private TextView solutionLabel;
    private TextView solutionView;
    private TextView versionLabel;
    private TextView versionView;
    private TextView referenceLabel;
    private TextView referenceView;

    /**
     * The text must not be null, because its length is read first. An empty string hides both
     * label and value. Otherwise the value gets the text, or, with replaceSemiColon, the split
     * parts joined by newlines; for example "a;b;c" shows as three lines. String.split drops
     * trailing empty parts, so "a;b;" shows as two lines.
     */
    private static void bindRow(final String text, final TextView label, final TextView view, final boolean replaceSemiColon) {
        if (text.length() == 0)
        {
            label.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        else
        {
            if (replaceSemiColon) {
                String formattedText = "";
                String[] split = text.split(";");
                for(int i = 0; i < split.length; i++)
                {
                    formattedText += split[i];
                    // Adds a newline only between parts, never after the last one.
                    if (i != split.length - 1) {
                        formattedText += "\n";
                    }
                }
                view.setText(formattedText);
            }
            else {
                view.setText(text);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.tip_activitytitle);

        if (knowledgeBase == null) {
            try {
                // If construction throws IOException, the stack trace is printed and onCreate
                // returns before any layout is set.
                knowledgeBase = new KnowledgeBaseHelper(this);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        KnowledgeEntry knowledge = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Integer rowId = extras.getInt("kbase_row_id");
            if (rowId != null) {
                knowledge = knowledgeBase.getKnowledge(rowId);
            }
            else {
                return;
            }
        }

        setContentView(R.layout.tip_description);

        // The window background uses the activity's background color before the theme helper
        // applies its styling.
        getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        themeHelper().apply();

        appNameLabel = (TextView) findViewById(R.id.txtAppnameLbl);
        appNameView = (TextView) findViewById(R.id.txtAppname);
        bindRow(knowledge.appName, appNameLabel, appNameView, false);
        appDescLabel = (TextView) findViewById(R.id.txtAppdescLbl);
        appDescView = (TextView) findViewById(R.id.txtAppdesc);
        bindRow(knowledge.appDesc, appDescLabel, appDescView, false);
        packageNameLabel = (TextView) findViewById(R.id.txtPackagenameLbl);
        packageNameView = (TextView) findViewById(R.id.txtPackagename);
        bindRow(knowledge.packageName, packageNameLabel, packageNameView, false);
        tagLabel = (TextView) findViewById(R.id.txtWakelocktagLbl);
        tagView = (TextView) findViewById(R.id.txtWakelocktagname);
        bindRow(knowledge.wakelockTag, tagLabel, tagView, true);
        problemLabel = (TextView) findViewById(R.id.txtProblemLbl);
        problemView = (TextView) findViewById(R.id.txtProblem);
        bindRow(knowledge.problemDesc, problemLabel, problemView, false);
        solutionLabel = (TextView) findViewById(R.id.txtSolutionLbl);
        solutionView = (TextView) findViewById(R.id.txtSolution);
        bindRow(knowledge.solution, solutionLabel, solutionView, false);
        versionLabel = (TextView) findViewById(R.id.txtAppVersionLbl);
        versionView = (TextView) findViewById(R.id.txtAppVersion);
        bindRow(knowledge.appVersion, versionLabel, versionView, false);
        referenceLabel = (TextView) findViewById(R.id.txtReferenceLbl);
        referenceView = (TextView) findViewById(R.id.txtReference);
        bindRow(knowledge.reference, referenceLabel, referenceView, true);

        referenceView.setAutoLinkMask(Linkify.ALL);
        referenceView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
