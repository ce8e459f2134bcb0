/*
 * Builds the knowledge-base list. It walks every tag from KnowledgeBaseHelper, loads each distinct
 * row once, and shows that row's app name above its tags. rowIds and the titles are filled in the
 * same order, so a list position indexes rowIds. A tap sends that row id as "kbase_row_id" to
 * TipDescriptionActivity.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.knowledgebase.KnowledgeBaseHelper;
import com.bralelix.wakelockdetector.knowledgebase.KnowledgeEntry;
import com.bralelix.wakelockdetector.knowledgebase.WakelockTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the knowledge base's entries; a tap opens the entry's tip.
 */
public class KnowledgeBaseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
   final List<Integer> rowIds = new ArrayList<Integer>();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.knowledge_base);
      setTitle(R.string.kb_title);

      List<String> titles = new ArrayList<String>();
      try {
         KnowledgeBaseHelper dbHelper = new KnowledgeBaseHelper(this);
         // Each tag of a row comes as its own WakelockTag; the row is listed once.
         for (WakelockTag tag : dbHelper.getAllTags()) {
            if (!rowIds.contains(tag.getRowId())) {
               rowIds.add(tag.getRowId());
               KnowledgeEntry entry = dbHelper.getKnowledge(tag.getRowId());
               // Tags are stored joined by ';' and shown separated by commas: "a;b" becomes "a,
               // b".
               titles.add(entry.appName + "\n" + entry.wakelockTag.replace(";", ", "));
            }
         }
         dbHelper.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      ListView list = (ListView) findViewById(R.id.kbList);
      list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
      list.setOnItemClickListener(this);
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Intent intent = new Intent(this, TipDescriptionActivity.class);
      intent.putExtra("kbase_row_id", rowIds.get(position).intValue());
      startActivity(intent);
   }
}
