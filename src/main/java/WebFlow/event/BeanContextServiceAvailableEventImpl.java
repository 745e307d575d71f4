/*
 * An event saying that a BeanContextServices source has made a named service class available. The
 * services object goes to the base event as its source, and the getters either return the class
 * name or ask that source for the class's current selectors.
 */
package WebFlow.event;

import WebFlow.BeanContextServices;
import WebFlow.Iterator;

//  The Default Implementation of the BeanContextServiceAvailableEvent
//     This extends BeanContextEventImpl and adds the service class.

  public class BeanContextServiceAvailableEventImpl extends BeanContextEventImpl
      implements BeanContextServiceAvailableEventOperations {

    /**
     * Stored exactly as given to the constructor, with no check for null.
     */
    protected String    serviceClass;

    // Construct a BeanContextServiceAvailableEventImpl
    public BeanContextServiceAvailableEventImpl (BeanContextServices services, 
                                                  String serviceClass)
        throws WebFlow.IllegalArgumentException {
    super(services);

    this.serviceClass = serviceClass;
    }

    public Iterator getCurrentServiceSelectors() {
    // The cast relies on the source being the services object passed to the constructor; the
    // lookup happens on each call, so it reflects the source's current state.
    return ((BeanContextServices)getSource()).getCurrentServiceSelectors(serviceClass); 
    }

    public String getServiceClass() {
    return serviceClass;
    }

    public BeanContextServices getSourceAsBeanContextServices() {
    return (BeanContextServices)getBeanContext();
    }

  }
