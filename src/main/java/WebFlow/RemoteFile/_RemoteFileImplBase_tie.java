/*
 * Adapts an object that implements RemoteFileOperations to the _RemoteFileImplBase servant type by
 * forwarding each remote-file, bean-context and property-listener operation to that object
 * unchanged. The only state is the delegate reference, given at construction and replaceable later
 * through _delegate. Each call reads that reference at call time, so a swap takes effect from the
 * next call on. Arguments, return values and declared exceptions such as FileException and
 * EOFFileException pass straight through. Any call order the operations need, such as opening
 * before reading or writing, is left to the delegate.
 */
package WebFlow.RemoteFile;

import WebFlow.RemoteFile.RemoteFilePackage.EOFFileException;
import WebFlow.RemoteFile.RemoteFilePackage.FileException;
import WebFlow.event.BeanContextServiceAvailableEvent;
import WebFlow.event.BeanContextServiceRevokedEvent;
import WebFlow.event.PropertyVetoException;

public class _RemoteFileImplBase_tie extends _RemoteFileImplBase
{
  
  /**
   * Target of every forwarded call; nothing here checks it, so a null delegate makes each
   * operation throw NullPointerException when it is invoked.
   */
  private RemoteFileOperations delegate_;
  
  /**
   * Binds the servant to its implementation by storing the given reference as is, without wrapping
   * it.
   */
  public _RemoteFileImplBase_tie (RemoteFileOperations delegate)
  {
    delegate_ = delegate;
  }
  
  public boolean HtmlTemplate( String fileName, String htmlFile, String message)
  {
    return delegate_.HtmlTemplate( fileName, htmlFile, message);
  } // HtmlTemplate
  
  public boolean IsChildProxy()
  {
    return delegate_.IsChildProxy();
  }
  
  /**
   * Returns the current delegate so callers can reach the implementation behind this servant.
   */
  public WebFlow.RemoteFile.RemoteFileOperations _delegate()
  {
    return delegate_;
  }

  /**
   * Replaces the delegate; a call already running keeps the object it read, and later calls go to
   * the new one.
   */
  public void _delegate (WebFlow.RemoteFile.RemoteFileOperations delegate)
  {
    delegate_ = delegate;
  }

  public void addPropertyChangeListener( String propertyName, org.omg.CORBA.Object vetoingObj)
  {
    delegate_.addPropertyChangeListener( propertyName, vetoingObj);
  } // addPropertyChangeListener
  public void addVetoableChangeListener( String propertyName, org.omg.CORBA.Object vetoingObj)
  {
    delegate_.addVetoableChangeListener( propertyName, vetoingObj);
  } // addVetoableChangeListener
  public void changeImpl( String request)
  {
    delegate_.changeImpl( request);
  } // changeImpl
  public void close()
  {
    delegate_.close();
  }
  
  public boolean copy( String source, String destination)
  {
    return delegate_.copy( source, destination);
  }
  
  public boolean delete( String name)
  {
    return delegate_.delete( name);
  }
  
  public void destroy()
  {
    delegate_.destroy();
  }
  
  public boolean exists( String name)
  {
    return delegate_.exists( name);
  }
  
  /**
   * The ByteHolder is filled by the delegate; FileException and EOFFileException thrown there
   * reach the remote caller as declared, with no handling here.
   */
  public void get( org.omg.CORBA.ByteHolder b) throws FileException, EOFFileException
  {
    delegate_.get( b);
  }
  
  public org.omg.CORBA.Object getBeanContext()
  {
    return delegate_.getBeanContext();
  }
  
  public org.omg.CORBA.Object getBeanContextChildPeer()
  {
    return delegate_.getBeanContextChildPeer();
  } // getBeanContextChildPeer
  
  /**
   * Returns the delegate's array as is, with its exceptions passed through.
   */
  public byte[] getBlock() throws FileException, EOFFileException
  {
    return delegate_.getBlock();
  }

  public int getFileSize() throws FileException
  {
    return delegate_.getFileSize();
  }
  
  public org.omg.CORBA.Object getMyProxy()
  {
    return delegate_.getMyProxy();
  } // getMyProxy
  
  public String getObjectID()
  {
    return delegate_.getObjectID();
  }

  public boolean isWFServer()
  {
    return delegate_.isWFServer();
  } // isWFServer
  
  public boolean mkdir( String name)
  {
    return delegate_.mkdir( name);
  }
  
  public void open( String strID, String mode) throws FileException
  {
    delegate_.open( strID, mode);
  }
  
  public org.omg.CORBA.Object[] pull()
  {
    return delegate_.pull();
  }
  
  public void put( byte b) throws FileException
  {
    delegate_.put( b);
  }
  
  public void putBlock( byte[] b) throws FileException
  {
    delegate_.putBlock( b);
  }
  
  public void removeMyself()
  {
    delegate_.removeMyself();
  } // removeMyself
  
  public void removePropertyChangeListener( String propertyName, org.omg.CORBA.Object propObject)
  {
    delegate_.removePropertyChangeListener( propertyName, propObject);
  } // removePropertyChangeListener
  
  public void removeVetoableChangeListener( String propertyName, org.omg.CORBA.Object propObject)
  {
    delegate_.removeVetoableChangeListener( propertyName, propObject);
  } // removeVetoableChangeListener
  
  public boolean rename( String oldName, String newName)
  {
    return delegate_.rename( oldName, newName);
  }
  
  public boolean rmdir( String name)
  {
    return delegate_.rmdir( name);
  }
  
  public boolean saveAsFile( String filename, String data)
  {
    return delegate_.saveAsFile( filename, data);
  }
  
  public void saveIOR( String filename, String nodeName)
  {
    delegate_.saveIOR( filename, nodeName);
  }
  
  public void serviceAvailable( BeanContextServiceAvailableEvent evt)
    throws WebFlow.IllegalArgumentException
  {
    delegate_.serviceAvailable( evt);
  }
  
  public void serviceRevoked( BeanContextServiceRevokedEvent evt)
    throws WebFlow.IllegalArgumentException
  {
    delegate_.serviceRevoked( evt);
  }
  
  public void setAsServer()
  {
    delegate_.setAsServer();
  } // setAsServer
  
  public void setBeanContext( org.omg.CORBA.Object obj) throws PropertyVetoException
  {
    delegate_.setBeanContext( obj);
  }
  
  public void setBeanContextChildPeer( org.omg.CORBA.Object peerRef) throws WebFlow.NullPointerException
  {
    delegate_.setBeanContextChildPeer( peerRef);
  } // setBeanContextChildPeer
  
  /**
   * The short is forwarded as given; no range check is made here, so zero or negative sizes reach
   * the delegate.
   */
  public void setBlockSize( short s)
  {
    delegate_.setBlockSize( s);
  }
  
  public void setMyProxy( org.omg.CORBA.Object proxyRef)
  {
    delegate_.setMyProxy( proxyRef);
  } // setMyProxy
  
  public void setObjectID( String oID)
  {
    delegate_.setObjectID( oID);
  }

  public void test()
  {
    delegate_.test();
  }

}
