import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
* A function that generates the base directory for
* each  user's user space.
**/
class UserTopDir
{
    /**
     * Builds root/WEB-INF/Descriptors/Users/name/ with a trailing separator; when no user is
     * authenticated getRemoteUser returns null and the path ends in "null".
     */
    public static String topDir(HttpServletRequest req)
    {
          String userName = req.getRemoteUser();
          String path = req.getRealPath("/");
          String userTopDirectory = path+ File.separator +
                               "WEB-INF" +File.separator+"Descriptors" +
                                    File.separator+"Users" + File.separator+
                                        userName + File.separator;
          return(userTopDirectory);

    }
}
