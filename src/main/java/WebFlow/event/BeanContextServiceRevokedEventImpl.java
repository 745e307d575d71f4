/*
 * An event saying that a BeanContextServices source revoked one service class, with a flag telling
 * whether current references to that service are invalid right away.
 */
package WebFlow.event;

import WebFlow.BeanContextServices;

//  The Default Implementation of the BeanContextServiceRevokedEvent
//     This extends BeanContextEventImpl and adds the revoked service class.

  public class BeanContextServiceRevokedEventImpl extends BeanContextEventImpl
      implements BeanContextServiceRevokedEventOperations {

    protected String    serviceClass;
    protected boolean   invalidateRefs;

    // Construct a BeanContextServiceRevokedEventImpl
    public BeanContextServiceRevokedEventImpl (BeanContextServices services,
                                                String serviceClass, boolean invalidateRefs)
        throws WebFlow.IllegalArgumentException {
    // The superclass throws on a null source, so no event is ever built without services.
    super(services);

    this.serviceClass = serviceClass;
    this.invalidateRefs = invalidateRefs;
    }

    public String getServiceClass() {
    return serviceClass;
    }

    public BeanContextServices getSourceAsBeanContextServices() {
    // The cast holds because the constructor passes a BeanContextServices as the source.
    return (BeanContextServices)getBeanContext();
    }

    public boolean isCurrentServiceInvalidNow() {
    return invalidateRefs;
    }

    public boolean isServiceClass(String serviceClass) {
    // An exact, case-sensitive string comparison.
    return this.serviceClass.equals(serviceClass);
    }

  }
