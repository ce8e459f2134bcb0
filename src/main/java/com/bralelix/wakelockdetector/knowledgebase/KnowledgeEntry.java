/*
 * Plain holder of one knowledge-base row's texts. wakelockTag may hold several tags joined by ';',
 * which KnowledgeBaseActivity shows separated by commas.
 */
package com.bralelix.wakelockdetector.knowledgebase;

/**
 * One row of the knowledge base, as filled by KnowledgeBaseHelper.getKnowledge.
 */
public final class KnowledgeEntry {

  public String appName;
  public String appDesc;
  public String packageName;
  public String wakelockTag;
  public String problemDesc;
  public String solution;
  public String appVersion;
  public String reference;
}
