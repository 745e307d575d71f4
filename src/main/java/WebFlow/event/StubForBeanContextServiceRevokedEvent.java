package WebFlow.event;

import WebFlow.BeanContext;
import WebFlow.BeanContextServices;

import org.omg.CORBA.portable.ObjectImpl;

/**
 * A client-side CORBA stub for a remote BeanContextServiceRevokedEvent. Each operation builds a
 * dynamic invocation request named after it, adds any in-arguments and the expected return
 * TypeCode, and invokes synchronously. It then rethrows any exception recorded in the request
 * environment as a SystemException and extracts the result from the returned Any. The repository
 * ID list lets the ORB recognise a reference as this interface or its BeanContextEvent base.
 */
public class StubForBeanContextServiceRevokedEvent
  extends ObjectImpl
  implements BeanContextServiceRevokedEvent
{
  /**
   * Most-derived interface first, followed by its base; returned by _ids for type checks such as
   * narrowing.
   */
  static final String[] _ob_ids_ = {
    "IDL:WebFlow/event/BeanContextServiceRevokedEvent:1.0", 
    "IDL:WebFlow/event/BeanContextEvent:1.0"};

  public String[] _ids() { return _ob_ids_; }

  // IDL operations
  public BeanContext getBeanContext() {
    org.omg.CORBA.Request _request = _request("getBeanContext");
    _request.set_return_type(WebFlow.BeanContextHelper.type());
    _request.invoke();
    // Dynamic invocation records remote failures in the request environment instead of throwing
    // from invoke, so every operation checks it and rethrows.
    Exception _ex = _request.env().exception();
    if (_ex != null) { throw (org.omg.CORBA.SystemException) _ex; }
    return WebFlow.BeanContextHelper.extract(_request.return_value());
  }

  public BeanContext getPropagatedFrom() {
    // The result is a BeanContext reference, typed and unpacked through BeanContextHelper.
    org.omg.CORBA.Request _request = _request("getPropagatedFrom");
    _request.set_return_type(WebFlow.BeanContextHelper.type());
    _request.invoke();
    Exception _ex = _request.env().exception();
    if (_ex != null) { throw (org.omg.CORBA.SystemException) _ex; }
    return WebFlow.BeanContextHelper.extract(_request.return_value());
  }

  public String getServiceClass() {
    org.omg.CORBA.Request _request = _request("getServiceClass");
    // String results use the primitive string TypeCode from this stub's ORB.
    _request.set_return_type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
    _request.invoke();
    Exception _ex = _request.env().exception();
    if (_ex != null) { throw (org.omg.CORBA.SystemException) _ex; }
    return _request.return_value().extract_string();
  }

  public BeanContextServices getSourceAsBeanContextServices() {
    // The source comes back typed as BeanContextServices through its own helper, not as a plain
    // BeanContext.
    org.omg.CORBA.Request _request = _request("getSourceAsBeanContextServices");
    _request.set_return_type(WebFlow.BeanContextServicesHelper.type());
    _request.invoke();
    Exception _ex = _request.env().exception();
    if (_ex != null) { throw (org.omg.CORBA.SystemException) _ex; }
    return WebFlow.BeanContextServicesHelper.extract(_request.return_value());
  }

  public boolean isCurrentServiceInvalidNow() {
    org.omg.CORBA.Request _request = _request("isCurrentServiceInvalidNow");
    // Boolean operations declare the primitive boolean TypeCode and read the value with
    // extract_boolean.
    _request.set_return_type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));
    _request.invoke();
    Exception _ex = _request.env().exception();
    if (_ex != null) { throw (org.omg.CORBA.SystemException) _ex; }
    return _request.return_value().extract_boolean();
  }

  public boolean isPropagated() {
    org.omg.CORBA.Request _request = _request("isPropagated");
    _request.set_return_type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));
    _request.invoke();
    Exception _ex = _request.env().exception();
    if (_ex != null) { throw (org.omg.CORBA.SystemException) _ex; }
    return _request.return_value().extract_boolean();
  }

  public boolean isServiceClass(String serviceClass) {
    org.omg.CORBA.Request _request = _request("isServiceClass");
    // The service class name is sent as the single in-argument before invoking.
    _request.add_in_arg().insert_string(serviceClass);
    _request.set_return_type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));
    _request.invoke();
    Exception _ex = _request.env().exception();
    if (_ex != null) { throw (org.omg.CORBA.SystemException) _ex; }
    return _request.return_value().extract_boolean();
  }

  public void setPropagatedFrom(BeanContext bc) {
    org.omg.CORBA.Request _request = _request("setPropagatedFrom");
    // The BeanContext reference is marshalled into the argument Any by its helper; no return type
    // is set, so the operation returns nothing.
    org.omg.CORBA.Any bc_any = _request.add_in_arg();
    WebFlow.BeanContextHelper.insert(bc_any,bc);
    _request.invoke();
    Exception _ex = _request.env().exception();
    if (_ex != null) { throw (org.omg.CORBA.SystemException) _ex; }
  }

}
