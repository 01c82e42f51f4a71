/*
 * Builds one process option from a StringProtocol message: after the base constructor, process,
 * text and status are read with the flag true, and bonus and param with the flag false, each key
 * being the prefix plus a fixed suffix. toString appends these five fields, one per line, after
 * the base output and ends with a ---- divider.
 */
package com.nortezo.infra.protocol.dataobjects;

import com.nortezo.infra.conn.StringProtocol;

public class ProcessOptionData extends DataObject {
  public final static int PROCESS_TYPE_FACEBOOK = 1;
  public final static int PROCESS_TYPE_EMAIL = 2;
  public final static int PROCESS_TYPE_LIKE = 3;
  public final static int STATUS_NOT_DONE = 0;
  public final static int STATUS_DONE = 1;
  
  
  public String text;
  public int process;
  public int status;
  public String bonus;
  public String param;
  
  /**
   * Reads nothing from a message, so every field here stays at null or 0.
   */
  public ProcessOptionData() {
  
  }
  public ProcessOptionData(StringProtocol st, String prefix, Enum etype) throws Exception {
    super(st, prefix, etype);
    this.process = st.getKeyInt(prefix + "Process", true);
    this.text = st.getKeyString(prefix + "Text", true);
    this.status = st.getKeyInt(prefix + "Status", true);
    this.bonus =  st.getKeyString(prefix + "Bonus", false);
    this.param =  st.getKeyString(prefix + "Param", false);
  }
  
  public void toString(StringBuffer sb) {
    super.toString(sb);
    sb.append("text = " + text);
    sb.append("\n");
    sb.append("process = " + process);
    sb.append("\n");
    sb.append("bonus = " + bonus);
    sb.append("\n");
    sb.append("status = " + status);
    sb.append("\n");
    sb.append("param = " + param);
    sb.append("\n");
    sb.append("----\n");
  }
}
