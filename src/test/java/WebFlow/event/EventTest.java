/*
 * Checks that creating a service-available event with a null source throws the portal's own
 * IllegalArgumentException.
 */
package WebFlow.event;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EventTest {

  @Test
  void anEventNeedsASource() {
    assertThrows(WebFlow.IllegalArgumentException.class,
        () -> new BeanContextServiceAvailableEventImpl(null, "WebFlow.RemoteFile"));
  }
}
