package WebFlow.Servlets;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A request with parameters and a BASIC user, and a response whose body is kept, for servlet tests. */
class Http {
  final ByteArrayOutputStream body = new ByteArrayOutputStream();

  static HttpServletRequest request(String user, Map<String, String> params) {
    return (HttpServletRequest) Proxy.newProxyInstance(Http.class.getClassLoader(),
        new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
          switch (m.getName()) {
            case "getParameter": return params.get(a[0]);
            case "getHeader": return "authorization".equalsIgnoreCase((String) a[0]) && user != null
                ? "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes()) : null;
            case "getRemoteUser": return user;
            default: return null;
          }
        });
  }

  HttpServletResponse response() {
    PrintWriter writer = new PrintWriter(body, true);
    ServletOutputStream stream = new ServletOutputStream() {
      public void write(int b) { body.write(b); }
      public boolean isReady() { return true; }
      public void setWriteListener(WriteListener l) { }
    };
    return (HttpServletResponse) Proxy.newProxyInstance(Http.class.getClassLoader(),
        new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
          switch (m.getName()) {
            case "getWriter": return writer;
            case "getOutputStream": return stream;
            default: return null;
          }
        });
  }

  String text() { return body.toString(); }
}
