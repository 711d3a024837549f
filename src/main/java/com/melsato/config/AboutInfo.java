package com.melsato.config;

import com.melsato.Pair;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.about.EnvironmentModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AboutInfo {
  private static final Resources RESOURCES = ResourceFactory.get(AboutInfo.class);
  private static final Log LOG = LogFactory.getLog(AboutInfo.class);
  private static EnvironmentModel envModel;

  private AboutInfo() {
  }

  /**
   * Synchronized so that concurrent first calls build and populate a single model, which is
   * populated with the versions-script flag off.
   */
  public synchronized static EnvironmentModel getEnvironmentModel() {
    if (null == envModel) {
      envModel = new EnvironmentModel();
      boolean mustUseGetVersionsScript = false;
      envModel.populate(mustUseGetVersionsScript);
    }
    return envModel;
  }

  /**
   * Collects every value whose key equals the argument, in the model's order; the list is empty
   * when none match.
   */
  public static List<String> getValueList(String key) {
    Iterator<Pair<String,String>> it = getEnvironmentModel().getProperties().iterator();
    List<String> list = new ArrayList<String>();
    while (it.hasNext()) {
      Pair<String,String> p = it.next();
      if (p.getFirst().equals(key)) {
        list.add(p.getSecond());
      }
    }
    return list;
  }

  /**
   * Example: no match logs an error and returns "". Two matches log an error and return the first
   * value.
   */
  public static String getValue(String key) {
    List<String> list = getValueList(key);
    int size = list.size();
    String value = "";
    if (1 != size) {
      String msg = "Expected exactly one (1) entry for " + key + " but " + size +
                   " values exist: " + list.toString();
      LOG.error(msg);
    }
    if (size >= 1) {
      value = list.get(0);
    }
    return value;
  }

  public static String getProductVersionLabel() {
    return RESOURCES.getString("product.version.label");
  }

  public static String getProductVersion() {
    return getValue(getProductVersionLabel());
  }

  public static String getCopyright() {
    return getValue("Copyright");
  }

  public static String getProjectScmTag() {
    return getValue(RESOURCES.getString("project.scm.tag.label"));
  }

  public static String getBuildNumber() {
    return getValue(RESOURCES.getString("build.number.label"));
  }

}
