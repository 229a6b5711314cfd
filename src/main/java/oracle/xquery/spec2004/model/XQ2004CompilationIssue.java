/*
 * Records the message and source location of either a compiler exception or a warning, so that
 * both can be reported to callers as one kind of issue.
 */
package oracle.xquery.spec2004.model;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.exceptions.XQueryWarning;

public class XQ2004CompilationIssue {
  private String message;
  private XQuerySourceLocation location;

  public XQ2004CompilationIssue(XQueryException exception) {
    this.message = exception.getMessage();
    this.location = exception.getSourceLocation();
  }

  public XQ2004CompilationIssue(XQueryWarning warning) {
    this.message = warning.getMessage();
    this.location = warning.getSourceLocation();
  }

  public String getMessage() {
    return message;
  }

  public XQuerySourceLocation getSourceLocation() {
    return location;
  }
}
