package com.inet.notification;

import com.inet.classloader.I18nMessages;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.ServerPluginManager;
import com.inet.search.command.ApiSearchCommandBuilder;
import com.inet.search.command.SearchCommand;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;

/**
 * Class to handle the sending of notifications to the dispatchers and to handle the notification generators
 */
public class NotificationManager {

    /**
     * Set lazily in getInstance(); the field is not volatile, so the double-checked locking below
     * relies on the constructor having no state that another thread could see half-built.
     */
    private static NotificationManager instance;

    /**
     * Holds only activated generators; timed generators appear here once the timer activates them,
     * and the async job checks this map to detect a deactivation that happened before it ran.
     */
    private ConcurrentHashMap<GUID, NotificationGenerator> generators = new ConcurrentHashMap<>();

    private NotificationTimer timer = new NotificationTimer();

    private NotificationGeneratorCache generatorCache = new NotificationGeneratorCache();

    /**
     * Static I18nMessages object to get translations regarding notifications
     */
    public static final I18nMessages I18N = new I18nMessages("com.inet.notification.i18n.Notification",
                                                             NotificationManager.class);

    private NotificationManager() {
    }

    /**
     * Returns the singleton instance of the notification manager
     *
     * @return the singleton instance of the notification manager
     */
    public static NotificationManager getInstance() {
        if (instance == null) {
            synchronized (NotificationManager.class) {
                if (instance == null) {
                    instance = new NotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Send a notification to all registered dispatcher if the user has activated the notification.
     *
     * @param receiver     the user guid of the receiver
     * @param notification the notification to be send
     */
    public void sendNotification(GUID receiver, Notification notification) {
        dispatchToDispatchers(receiver, notification, false);
    }

    /**
     * Decides per dispatcher whether this receiver gets the notification: an explicit user setting
     * wins, otherwise web dispatchers take the group default and all other dispatchers stay off.
     */
    @SuppressWarnings("unchecked")
    private void dispatchToDispatchers(GUID receiver, Notification notification, boolean fromGenerator) {
        List<NotificationDispatcher> list = ServerPluginManager.getInstance().get(NotificationDispatcher.class);
        // Without dispatchers there is nothing to do, so the user lookup and settings parsing are
        // skipped.
        if (list.isEmpty()) {
            return;
        }
        UserAccount userAccount = UserManager.getInstance().getUserAccount(receiver);
        // Unknown or inactive receivers never get notifications, whichever dispatcher is asked.
        if (userAccount == null || !userAccount.isActive()) {
            return;
        }
        String s = userAccount.getValue(UsersAndGroups.FIELD_NOTIFICATIONSETTINGS);
        // Defaults used when the user stored nothing or the stored JSON cannot be parsed.
        NotificationSettings settings = new NotificationSettings(null, true);
        if (!StringFunctions.isEmpty(s)) {
            try {
                Json json = new Json();
                settings = json.fromJson(s, NotificationSettings.class);
            } catch (JsonException ex) {
                // invalid stored settings, use the defaults
            }
        }
        // Maps grouping key to dispatcher extension name to on/off; a missing entry at either
        // level means no user choice.
        Map<String, Map<String, Boolean>> map = settings.getActiveStatesMap();
        for (NotificationDispatcher dispatcher : list) {
            Boolean active = null;
            if (notification.getGroupingKey() != null && map != null) {
                Map<String, Boolean> dispatcherSettings = map.get(notification.getGroupingKey());
                if (dispatcherSettings != null) {
                    active = dispatcherSettings.get(dispatcher.getExtensionName());
                }
            }
            if (active == null) {
                // Only web dispatchers are active without a user setting; every other dispatcher
                // must be switched on explicitly.
                if (dispatcher.isForWebNotifications()) {
                    if (notification.getGroupingKey() != null) {
                        // there is no user setting, so we need a default value
                        NotificationGroup group = null;
                        try {
                            // Lookup by grouping key; an IllegalStateException is treated like a
                            // missing group, which falls back to active.
                            group = ServerPluginManager.getInstance()
                                                       .getSingleInstanceByName(NotificationGroup.class,
                                                                                notification.getGroupingKey(), false);
                        } catch (IllegalStateException e) {
                            // no usable group, use the default value
                        }
                        if (group != null) {
                            active = Boolean.valueOf(group.isDefaultActiveForWebnotifications());
                        } else {
                            // no group found, active by default
                            active = Boolean.TRUE;
                        }
                    } else {
                        active = Boolean.TRUE;
                    }
                } else {
                    active = Boolean.FALSE;
                }
            }
            if (active.booleanValue()) {
                try {
                    // A failing dispatcher is logged and must not stop the remaining dispatchers
                    // from receiving the notification.
                    dispatcher.dispatchNotification(receiver, notification, fromGenerator);
                } catch (Throwable ex) {
                    LogManager.getApplicationLogger().error(ex);
                }
            }
        }
    }

    /**
     * Returns the IDs of all registered {@link NotificationGenerator}s.
     *
     * @return the IDs of all registered {@link NotificationGenerator}s
     */
    public Set<GUID> getActiveGeneratorIds() {
        // Copy, so callers iterate a stable set while generators register or unregister
        // concurrently.
        return new HashSet<>(generators.keySet());
    }

    /**
     * Returns the notification generator to the specified id
     *
     * @param id the guid of the generator
     * @return the generator or null
     */
    public NotificationGenerator getGenerator(GUID id) {
        return generators.get(id);
    }

    /**
     * Returns the cache of the evaluated generators.
     *
     * @return the cache
     */
    public NotificationGeneratorCache getNotificationGeneratorCache() {
        return generatorCache;
    }

    /**
     * Registers a generator. Timed generators are handed to the timer. A generator with the same id and period key is
     * not registered again; with another period key the registered generator is replaced.
     *
     * @param generator the generator
     */
    public void registerGenerator(@Nonnull NotificationGenerator generator) {
        // Check then act is not atomic; two concurrent registrations of the same id can both pass
        // this check.
        NotificationGenerator existingGenerator = generators.get(generator.getId());
        if (existingGenerator != null) {
            // Same period key means nothing changed, so the generator keeps its cached evaluation
            // state instead of notifying users again.
            if (Objects.equals(existingGenerator.getPeriodKey(), generator.getPeriodKey())) {
                return;
            }
            // the period changed, replace the registered generator
            unregisterGenerator(generator.getId());
        }
        if (generator instanceof TimedGenerator) {
            timer.registerTimedGenerator(generator);
        } else {
            activateGenerator(generator);
        }
    }

    /**
     * Removes a generator so this Notification will be no longer active.
     *
     * @param generatorId the id of the generator which should be removed
     */
    public void unregisterGenerator(@Nonnull GUID generatorId) {
        timer.unregisterTimedGenerator(generatorId);
        deactivateGenerator(generatorId);
    }

    /**
     * Clears the current state of the generator if it was already activated
     *
     * @param generatorId the id to clear
     */
    public void clearGeneratorState(@Nonnull GUID generatorId) {
        generatorCache.clearGeneratorCache(generatorId);
    }

    /**
     * Activates the generator
     * @param generator the generator to activate
     */
    void activateGenerator(@Nonnull NotificationGenerator generator) {
        // Put before scheduling so the async job below finds the generator still active.
        generators.put(generator.getId(), generator);
        // Target users are evaluated off the caller's thread, so registration returns at once.
        ForkJoinPool.commonPool().execute(() -> {
            // check if the generator was already deactivated
            if(!generators.containsKey(generator.getId())) {
                return;
            }

            final Set<GUID> targetIds = generator.getTargetUserIds(generator.filterUserIdsByGroupingKey());
            final Set<GUID> notifiedUsers = new HashSet<>();
            if (targetIds != null) {
                for (GUID userId : targetIds) {
                    // Users already served by external dispatchers for this generator are skipped,
                    // so re-activation does not notify them twice.
                    if(generatorCache.isEvaluated(generator, userId, NotificationGeneratorCache.DispatcherType.external)) {
                        continue;
                    }
                    notifiedUsers.add(userId);
                    // Notifications are built inside the target user's scope, so
                    // createNotification() can use that user's context, for example locale or
                    // permissions.
                    try (UserAccountScope userScope = UserAccountScope.create(userId)) {
                        Notification n = generator.createNotification();
                        n.setFromGenerator(true);
                        // The generator id becomes the notification id, so all notifications from
                        // one generator share it.
                        n.setId(generator.getId());
                        n.setGroupingKey(generator.getGroupingKey());
                        dispatchToDispatchers(userId, n, true);
                    }
                }
            }
            if (!notifiedUsers.isEmpty()) {
                // Only users actually processed are recorded; an empty target set leaves the cache
                // untouched.
                generatorCache.setGeneratorEvaluated(generator.getId(), notifiedUsers, NotificationGeneratorCache.DispatcherType.external);
            }
        });
    }

    /**
     * Deactivates the generator
     * @param id the generator id to deactivate
     */
    void deactivateGenerator(@Nonnull GUID id) {
        // Removal is the single point of truth; a second call finds nothing and does no further
        // cleanup.
        NotificationGenerator generator = generators.remove(id);
        if(generator == null) {
            return;
        }
        // Cache state is cleared so a later activation notifies users again.
        clearGeneratorState(id);
        List<NotificationDispatcher> dispatcherList = ServerPluginManager.getInstance().get(NotificationDispatcher.class);
        if(!dispatcherList.isEmpty()) {
            for (NotificationDispatcher dispatcher : dispatcherList) {

                dispatcher.generatorDeactivated(generator);
            }
        }
    }

    /**
     * Method to send a notification to all user having the permission {@link Permission#CONFIGURATION}, directly, as
     * administrator account or as member of a group. Nothing is sent if the system permissions are disabled or the
     * All Users group has this permission.
     *
     * @param notification the notification to send
     */
    public void sendNotificationToAllAdministrators(@Nonnull Notification notification) {
        UserGroupManager gm = UserGroupManager.getInstance();
        UserGroupInfo allUserGroup = gm.getGroup(UsersAndGroups.GROUP_ALLUSERS);
        // With permissions disabled, or granted to All Users, every user counts as administrator,
        // so no mail-out happens at all.
        boolean allUserIsGroup = !SystemPermissionChecker.SYSTEMPERMISSION_ENABLED.get().booleanValue() || allUserGroup.getPermissions().contains(Permission.CONFIGURATION);

        if(allUserIsGroup) {
            // every user has administration rights, so the notification would be send to all users
            return;
        }

        Set<GUID> userIds = new HashSet<>();
        // first search for the group with permission
        for (GUID groupId : gm.getSearchEngine().simpleSearch(buildAdministratorSearch(true))) {
            UserGroupInfo info = gm.getGroup(groupId);
            if (info != null && info.isActive()) {
                userIds.addAll(info.getMemberIDs());
            }
        }
        // second all user which have the permission directly set
        Set<GUID> guids = UserManager.getInstance()
                                     .getSearchEngine()
                                     .simpleSearch(buildAdministratorSearch(false));
        // The set removes duplicates, so a user who is admin both directly and via a group is
        // notified once.
        userIds.addAll(guids);
        for (GUID userId : userIds) {
            sendNotification(userId, notification);
        }
    }

    /**
     * Builds the search command to search for administrators
     *
     * @param excludeAkt true to search for groups of type administrator, false to search for user accounts of type administrator
     * @return the search command
     */
    private SearchCommand buildAdministratorSearch(boolean excludeAkt) {
        // Matches the CONFIGURATION permission OR the administrator type; excludeAkt selects
        // whether the type field is the group type or the user account type.
        ApiSearchCommandBuilder builder = new ApiSearchCommandBuilder();
        builder.equals("permissions", Permission.CONFIGURATION.getKey()).or();
        if (excludeAkt) {
            // groups with the permission or of type administrator
            builder.equals("grouptype", UsersAndGroups.GROUPTYPE_ADMIN.getName());
        } else {
            builder.equals("useraccounttype", UserAccountType.Administrator.name());
        }
        return builder.build();
    }

}
