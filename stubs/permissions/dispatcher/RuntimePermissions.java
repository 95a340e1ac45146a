// Local stand-in for PermissionsDispatcher: not the real library. Marks a class that has a
// *PermissionsDispatcher (written out in the app, so nothing reads this).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RuntimePermissions {
}
