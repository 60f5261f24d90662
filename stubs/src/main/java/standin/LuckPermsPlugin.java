// Stand-in for the LuckPerms plug-in: its API answers getUser(name)...getPrefix() from prefixes.<name> in its config.yml, null for "".
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

import org.bukkit.plugin.java.JavaPlugin;

public class LuckPermsPlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, api(LuckPerms.class, null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An object of the given API type whose answers lead to the prefix given. */
    private Object api(Class<?> type, String prefix) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> switch (method.getName()) {
            case "getUserManager" -> api(UserManager.class, null);
            case "getUser" -> {
                String userPrefix = getConfig().getString("prefixes." + args[0]);
                yield userPrefix == null ? null : api(User.class, userPrefix);
            }
            case "getCachedData" -> api(CachedDataManager.class, prefix);
            case "getMetaData" -> api(CachedMetaData.class, prefix);
            case "getPrefix" -> prefix.isEmpty() ? null : prefix;
            // Any other API call throws here, unlike LuckPerms, which implements the whole
            // interface.
            default -> throw new UnsupportedOperationException(method.getName());
        });
    }
}
