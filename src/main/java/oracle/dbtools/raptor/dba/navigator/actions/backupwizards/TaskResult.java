/*
 * Mutable holder that a commit task fills with a success flag, a message and any exception; status
 * reads false and the other two read null until set.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupwizards;

/**
 * Data holder for the result of an action task.  
 */
public class TaskResult
{
  private boolean _status;
  private String _message;
  private Exception _exception;
  
  public TaskResult()
  {
  }
  
  public void setStatus(boolean status)
  {
    _status = status;
  }
  
  public boolean getStatus()
  {
    return _status;
  }
  
  public String getMessage()
  {
    return _message;
  }
  
  public void setMessage(String message)
  {
    _message = message;
  }
  
  public Exception getException()
  {
    return _exception;
  }
  
  public void setException(Exception exception)
  {
    _exception = exception;
  }
}
