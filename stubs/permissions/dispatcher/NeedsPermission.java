// Local stand-in for PermissionsDispatcher: not the real library. Marks the method to run once the permissions are granted
// (nothing reads it: the *PermissionsDispatcher classes are written out in the app).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface NeedsPermission {

    String[] value();
}
