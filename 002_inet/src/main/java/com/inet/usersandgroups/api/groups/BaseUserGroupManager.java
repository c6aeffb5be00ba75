package com.inet.usersandgroups.api.groups;

import com.inet.annotations.InternalApi;
import com.inet.cache.shutdown.ShutdownManager;
import com.inet.error.ServiceUnavailableException;
import com.inet.id.GUID;
import com.inet.lib.i18n.DisplayableMapCache;
import com.inet.logging.LogManager;
import com.inet.permissions.Permission;
import com.inet.persistence.Persistence;
import com.inet.search.SearchResult;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.SearchID;
import com.inet.search.index.IndexSearchEngine;
import com.inet.thread.EventDispatcher;
import com.inet.thread.ThreadUtils;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.UsersAndGroupsEventLog;
import com.inet.usersandgroups.UsersAndGroupsEventLogWrapper;
import com.inet.usersandgroups.api.Field;
import com.inet.usersandgroups.api.FieldAndGroupTypeAssociation;
import com.inet.usersandgroups.api.FieldAndGroupTypeAssociationMap;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.groups.persistence.FileSystemUserGroupPersistence;
import com.inet.usersandgroups.api.groups.persistence.UserGroupNodeSynchronizer;
import com.inet.usersandgroups.api.groups.persistence.UserGroupPersistence;
import com.inet.usersandgroups.api.groups.search.UserGroupSearchDataCache;
import com.inet.usersandgroups.api.groups.search.UserGroupSearchEngine;
import com.inet.usersandgroups.api.user.AuthGroupMembersProvider;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of a user group manager, which keeps all persistence-specific details
 * in a {@link UserGroupPersistence} implementation, which is passed to the constructor
 * of an object of this type.
 */
@InternalApi
public class BaseUserGroupManager extends UserGroupManager {

    /**
     * Contains group field keys no non-standard group field is allowed to be registered with.
     */
    public static final List<String> RESERVED_FIELD_KEYS = Collections.unmodifiableList(Arrays.asList(
        "groupname", "grouptype", "memberid", "permissions"));


    /**
     * Lock used for controlling concurrent access to this object.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Lock used for read access to this manager's methods and fields.
     */
    private final Lock readLock = this.lock.readLock();

    /**
     * Lock used for write access to this manager's methods and fields.
     */
    private final Lock writeLock = this.lock.writeLock();


    /**
     * This object manages user group persistence.
     */
    private final UserGroupPersistence persistence;

    /**
     * This object provides search functionality.
     */
    private final UserGroupSearchEngine searchEngine;

    /**
     * Authentication groups do not have members stored explicitly. Their members are obtained
     * from an {@link AuthGroupMembersProvider} object.
     */
    private final AuthGroupMembersProvider authGroupMembersProvider;

    /**
     * The caching object conducting the process of gathering and storing (in order to provide for read access)
     * all the data, which is necessary for searching the {@link #searchEngine}.
     */
    private UserGroupSearchDataCache searchDataCache;

    /**
     * Holds all definitions of all supported group types by their names.
     */
    private Map<String, GroupTypeDef> groupTypeDefs;

    /**
     * Holds all definitions of all fields declared as user-definable group fields.
     */
    private List<UserGroupField<Object>> groupFields;

    /**
     * Contains associations of all field definitions to group type definitions.
     */
    private FieldAndGroupTypeAssociationMap fieldAssociations;

    /**
     * Contains all the event listeners registered with this user group manager.
     */
    private final EventDispatcher<UserGroupEventListener> listeners = new EventDispatcher<>();

    /**
     * Cache containing a {@link UserGroupInfo} object for each existing user group.
     */
    private final BaseUserGroupManager.GroupInfoMap<GUID, UserGroupInfo> groupInfoCache = new BaseUserGroupManager.GroupInfoMap<>();

    /**
     * Cache mapping group IDs to the descendant groups without own members, including their subtrees.
     * It is reset to {@code null} after each modification.
     */
    private HashMap<GUID, Set<UserGroupInfo>> inheritedMembersCache;

    /**
     * Object used for writing log messages about groups events. It can be replaced in order to disable
     * event logging.
     */
    private UsersAndGroupsEventLogWrapper eventLog = (logger, event, msg, tagValues) -> logger.log(event, msg, tagValues);

    /**
     * Latch used to block calls to getters and some other methods until object is fully initialized.
     */
    private CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * List of predefined groups used during initialization.
     */
    private List<PredefinedUserGroup> predefinedGroups;


    /**
     * Creates a new object of this type performing operations on the group data stored using the
     * given persistence module and performing search operations using the given search engine module.
     *
     * @param persistence is the module responsible for storing, updating and removing group data
     * @param searchEngine is the module holding the data needed for searching and providing search capabilities
     * @param authGroupMembersProvider is the provider of members for this manager's authentication groups
     */
    public BaseUserGroupManager(UserGroupPersistence persistence, UserGroupSearchEngine searchEngine,
                                AuthGroupMembersProvider authGroupMembersProvider) {
        if (persistence == null) {
            throw new IllegalArgumentException("persistence must not be null");
        }
        if (searchEngine == null) {
            throw new IllegalArgumentException("search engine must not be null");
        }
        if (authGroupMembersProvider == null) {
            throw new IllegalArgumentException("provider of auth group members must not be null");
        }
        this.persistence = persistence;
        this.searchEngine = searchEngine;
        this.authGroupMembersProvider = authGroupMembersProvider;
    }

    /**
     * Disables logging of group events in this manager, meaning all the events corresponding to
     * the group operations conducted after the call to this method, will be not logged.
     */
    public void disableLoggingEvents() {
        this.eventLog = (logger, event, msg, tagValues) -> { /* empty implementation */ };
    }


    /**
     * Initializes this service, registering all group type definitions, group fields and their
     * associations, and starts the initialization of the search engine in a background thread.
     *
     * @param groupTypes are the group type definitions of all the group types supported by this user account manager
     * @param groupFields are the field definitions of all fields declared as user-definable group fields
     * @param associations map the fields to group types
     * @param predefinedGroups are the group objects representing all the predefined groups, for which
     * this manager must ensure existence via {@link #initializePlugins()}
     *
     * @throws IOException if the persistence can not be initialized
     */
    public void init(List<GroupTypeDef> groupTypes, List<UserGroupField<Object>> groupFields,
                     List<FieldAndGroupTypeAssociation> associations, List<PredefinedUserGroup> predefinedGroups)
                                                                                                    throws IOException {

        // Validate the configuration data given to this manager
        this.predefinedGroups = predefinedGroups;
        UsersAndGroups.throwIfNullOrContainsNull(groupTypes, "list \"groupTypes\"");
        if (groupTypes.isEmpty()) {
            throw new IllegalArgumentException("there must be at least one group type");
        }
        // Fields are checked before types and associations so that a duplicated or reserved key is
        // rejected before any association map is built from them.
        UsersAndGroups.throwIfNullOrContainsNull(groupFields, "list \"groupFields\"");
        UsersAndGroups.throwIfRegisteredFieldsHaveNonUniqueKeys(groupFields, UserGroupField.class);
        UsersAndGroups.throwIfKeysOfRegisteredFieldsCollideWithReservedKeys(RESERVED_FIELD_KEYS,
                                groupFields.stream().map(Field::getKey).collect(Collectors.toList()),
                                UserGroupField.class);
        UsersAndGroups.throwIfNullOrContainsNull(associations, "list \"associations\"");
        // The association map is built before the write lock is taken and before the
        // initialization guard below, so a second call to init can replace it before failing with
        // IllegalStateException.
        this.fieldAssociations = new FieldAndGroupTypeAssociationMap(groupFields, associations);
        UsersAndGroups.throwIfNullOrContainsNull(predefinedGroups, "list \"predefinedGroups\"");
        if (!predefinedGroups.isEmpty()) {
            // Every predefined group's type must be among the registered types. Removing the
            // registered types leaves only the unregistered ones, and an empty remainder means the
            // check passes.
            List<GroupType> typesOfPredefinedGroups = predefinedGroups.stream().map(PredefinedUserGroup::getType).collect(
                                                                                                Collectors.toList());
            typesOfPredefinedGroups.removeAll(groupTypes.stream().map(GroupTypeDef::getGroupType).collect(
                                                                                                Collectors.toList()));
            if (!typesOfPredefinedGroups.isEmpty()) {
                String nonRegisteredTypes = typesOfPredefinedGroups.stream().map(GroupType::getName).reduce(
                                                                                    (s, t) -> s + ", " + t).get();
                throw new IllegalArgumentException("given group types must contain all types of predefined groups, "
                                                     + "non-included types: " + nonRegisteredTypes);
            }
            // Duplicates are detected by group key, i.e. name plus type. If distinct() yields
            // fewer keys than there are groups, at least two predefined groups share a key.
            if (predefinedGroups.size() != predefinedGroups.stream().map(PredefinedUserGroup::getGroupKey).distinct().count()) {
                List<String> keys = predefinedGroups.stream().map(g -> g.getGroupKey().toString()).collect(Collectors.toList());
                throw new IllegalArgumentException("given list of predefined groups must not "
                                                       + "contain duplicates: " + keys);
            }
        }
        try {
            this.writeLock.lock();
            // A non-null groupTypeDefs marks a completed init. A second call fails here, but only
            // after the validation above has already run.
            if (this.groupTypeDefs != null) {
                throw new IllegalStateException("user group manager is already initialized");
            }
            Map<String, GroupTypeDef> types = new HashMap<>();
            groupTypes.forEach(gt -> types.put(gt.getGroupType().getName(), gt));
            // The maps and lists are wrapped unmodifiable so that readers working without the
            // lock, such as getField and getAllFields, see a stable snapshot.
            this.groupTypeDefs = Collections.unmodifiableMap(types);
            this.groupFields = Collections.unmodifiableList(new ArrayList<>(groupFields));
            //init persistence
            this.persistence.init(new HashSet<>(this.groupTypeDefs.values()), this.fieldAssociations);
            // The search data cache shares groupInfoCache itself, not a copy, so every put or
            // remove on the cache is visible to search indexing.
            this.searchDataCache = createSearchDataCache(this.groupInfoCache, groupFields);
        } finally {
            this.writeLock.unlock();
        }
        // Loading, predefined-group creation and index setup run off the caller's thread. Every
        // public operation blocks in awaitInitialization until initLatch is counted down at the
        // end of this thread.
        new Thread("User Group Search Engine Init") {
            @Override
            public void run() {
                AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
                    try {
                        boolean success = false;
                        // The loop retries until everything succeeds, so a failing persistence
                        // keeps this thread alive and keeps callers waiting, with one attempt
                        // every 30 seconds.
                        while (!success) { // initialize the search engine even if it throws an unexpected exception
                            try {
                                // load the existing groups into the cache
                                loadGroups();
                                // create the missing predefined groups
                                initializePlugins();
                                // initialize the search engine and verify its index
                                searchEngine.init(searchDataCache);
                                verifyIndex();
                                searchDataCache.indexAllPermissionsForGroupAdministrators();
                                success = true;
                            } catch (Throwable t) { // deliberate
                                LogManager.getApplicationLogger().fatal(t);
                                try {
                                    Thread.sleep(30 * 1000L);
                                } catch (InterruptedException e1) {
                                    // nothing to do
                                }
                                // The partially filled cache is cleared so the next attempt's
                                // loadGroups starts from an empty map and leaves no stale entries
                                // behind.
                                groupInfoCache.clear();
                            }
                        }
                    } finally {
                        // The latch is released in finally, so waiting callers are freed even if
                        // the retry loop ends by an Error escaping the catch. It is not reached
                        // while the loop keeps retrying.
                        initLatch.countDown();
                    }
                    // The node synchronizer is registered only after initialization, so the
                    // initial load and the predefined-group creation are not dispatched to it.
                    UserGroupNodeSynchronizer synchronizer = new UserGroupNodeSynchronizer(persistence, groupInfoCache);
                    listeners.registerListener(synchronizer);
                    Persistence.getInstance().registerListener(synchronizer);
                    return null;
                });
            }
        }.start();
    }

    /**
     * Creates {@link UserGroupSearchDataCache} from given data. Intended for override by extensions.
     * @param groupInfoCache this manager's group cache
     * @param userGroupFields list of {@link UserGroupField fields} for groups
     */
    protected UserGroupSearchDataCache createSearchDataCache(@Nonnull Map<GUID, UserGroupInfo> groupInfoCache,
                                                             @Nonnull List<UserGroupField<Object>> userGroupFields) {
        return new UserGroupSearchDataCache(groupInfoCache, userGroupFields);
    }

    /**
     * Ensures existence of all the predefined user groups passed to this manager during initialization,
     * creating the missing ones using the {@link #persistence} module of this object.
     *
     * @throws IOException if reading the data from the file or writing the data to a file fails
     */
    private void initializePlugins() throws IOException {

        // This runs during initialization without the write lock, and from hardReset while holding
        // the write lock. It relies on groupInfoCache already being filled by loadGroups.
        for (PredefinedUserGroup group : this.predefinedGroups) {

            // If the group does not exist, try to create it using the given initial data
            if (findGroupByKey(group.getName(), group.getType()) == null) {

                // Filter the given initial data if it contains non-associated fields
                MutableUserGroupData initialData = group.getInitialData().copyWithSpecifiedFieldsOnly(
                                this.fieldAssociations.getFieldsFor(group.getType()), true);

                // Create group
                long lastModified = System.currentTimeMillis();
                // The predefined GUID is used as the new group's ID, and the null argument means
                // the group is created with no parent.
                UserGroupInfo predGroup = this.persistence.saveNew(group.getGuid(), null, group.getName(),
                                                                group.getType(), lastModified, initialData);
                this.groupInfoCache.put(predGroup.getID(), predGroup);
                this.searchDataCache.groupCreated(predGroup);
                String groupDisplayName = this.groupTypeDefs.get(group.getType().getName()).getDisplayName();
                this.eventLog.log(UsersAndGroupsEventLog.GroupCreated, predGroup.getID(), predGroup.getDisplayName(),
                                                                                group.getName(), groupDisplayName);
            }
        }
    }

    /**
     * Verifies the index by searching it for each predefined group and triggers a reindex if any of them is not found.
     *
     * @throws IOException if reading from search engine fails
     */
    private void verifyIndex() throws IOException {
        // The index is treated as stale if any predefined group cannot be found by name and type.
        // One miss triggers a single full reindex, after which the loop stops.
        for (PredefinedUserGroup group : this.predefinedGroups) {
            AndSearchExpression root = new AndSearchExpression();
            // The groupname condition is compared against the group's GUID string, not its name.
            root.add(new SearchCondition("groupname", SearchCondition.SearchTermOperator.Equals,
                group.getGuid().toString()));
            root.add(new SearchCondition("grouptype", SearchCondition.SearchTermOperator.Equals,
                group.getType().getName()));
            SearchCommand searchCommand = new SearchCommand(root);
            SearchResult<GUID> usersSearchResult = this.searchEngine.getSearchEngine().search(searchCommand);
            if (usersSearchResult.getEntries().isEmpty()) { // predefined group not found in the index -> reindex
                searchEngine.getSearchEngine().reIndex();
                break;
            }
        }
    }

    /**
     * Loads existing groups from persistence into {@link #groupInfoCache}.
     */
    private void loadGroups() {
        // This only adds or overwrites entries. Callers that reload clear groupInfoCache first, so
        // that groups deleted from persistence do not remain.
        Iterator<UserGroupInfo> iterator = this.persistence.getUserGroupInfoIterator();
        while (iterator.hasNext()) {
            UserGroupInfo group = iterator.next();
            this.groupInfoCache.put(group.getID(), group);
        }
    }

    /**
     * Waits until this object is initialized and returns the search engine.
     *
     * @return {@link #searchEngine}
     */
    private UserGroupSearchEngine awaitSearchEngine() {
        awaitInitialization();
        return searchEngine;
    }

    /**
     * Waits until this object is fully initialized or a shutdown is in progress.
     *
     * @throws ServiceUnavailableException if called on the GUI thread before initialization is complete
     */
    private void awaitInitialization() {
        // This is a fast path: once the latch has reached zero, no waiting or thread check
        // happens.
        if (this.initLatch.getCount() > 0) {
            // GUI threads are never blocked. Until initialization completes they get
            // ServiceUnavailableException instead.
            if (ThreadUtils.isGuiThread()) {
                throw new ServiceUnavailableException();
            }
            // The wait uses one-second slices so that a shutdown that starts while waiting ends
            // the wait. In that case the method returns even though initialization is incomplete.
            while (!ShutdownManager.isShutDownInProgress()) {
                try {
                    if (this.initLatch.await(1, TimeUnit.SECONDS)) {
                        return;
                    }
                } catch (InterruptedException e) { // deliberate; we don't stop waiting
                }
            }
        }
    }

    /////////////////////////////////////
    // operation implementations
    /////////////////////////////////////

    @Override
    public GUID createGroup(String groupName, GroupType groupType, MutableUserGroupData groupData) {
        return createGroup(null, groupName, groupType, groupData);
    }

    @Override
    public GUID createGroup(@Nullable GUID parentID, String groupName, GroupType groupType, MutableUserGroupData groupData) {
        checkNotNull(groupData, "groupData");
        checkNotNull(groupType, "groupType");
        GroupTypeDef typeDef = getGroupTypeDef(groupType);
        // The type restriction is checked before awaiting initialization. getGroupTypeDef
        // dereferences groupTypeDefs, which is null before init has run, and would then throw a
        // NullPointerException.
        if (typeDef.isRestrictedBy(GroupTypeDef.GroupTypeRestrictions.PreventCreation)) {
            String msg = String.format("group with name \"%s\" and type \"%s\" can not be created due to definition of its type",
                    groupName, groupType.getName());
            throw new IllegalArgumentException(msg);
        }
        awaitInitialization();

        UserGroupInfo newGroup;
        try {
            this.writeLock.lock();
            // Parent validation and the uniqueness check run under the write lock, so two
            // concurrent creations cannot both pass the name check.
            validateParentForCreation(parentID, groupName, typeDef);
            checkNameUnique(groupName, typeDef);
            // filter the given group data if it contains non-associated user group fields
            groupData = groupData.copyWithSpecifiedFieldsOnly(this.fieldAssociations.getFieldsFor(groupType), true);
            // create the new user group
            long timestamp = System.currentTimeMillis();
            // A fresh GUID is always generated. Callers cannot choose the ID of a non-predefined
            // group.
            newGroup = this.persistence.saveNew(GUID.generateNew(), parentID, groupName, groupType, timestamp, groupData);
            this.groupInfoCache.put(newGroup.getID(), newGroup);
            this.searchDataCache.groupCreated(newGroup);
            // Any structural or membership change invalidates the derived child-groups map, which
            // is rebuilt lazily by getChildGroupsMap.
            this.inheritedMembersCache = null;
        } finally {
            this.writeLock.unlock();
        }
        // Listeners are notified after the lock is released, so a listener calling back into this
        // manager cannot deadlock. An exception thrown by one listener is logged and does not stop
        // the others.
        this.listeners.dispatchEvent(l -> {
            try {
                l.groupCreated(newGroup);
            } catch (Exception e) {
                UsersAndGroups.LOGGER.error(e);
            }
        });
        this.eventLog.log(UsersAndGroupsEventLog.GroupCreated, newGroup.getID(), newGroup.getDisplayName(),
                                                    newGroup.getName(), typeDef.getDisplayName());
        return newGroup.getID();
    }

    /**
     * Validates the specified parent group for group creation.
     *
     * @param parentID is the ID of the group to be specified as parent of the new group
     * @param groupName is the name of the new group
     * @param typeDef is the definition of the type of the new group
     *
     * @throws IllegalArgumentException if {@code parentID} identifies a non-existing group,
     *                                  a group of a different type or if the new group would
     *                                  exceed the tree structure defined by the new group's type
     */
    private void validateParentForCreation(@Nullable GUID parentID, String groupName, GroupTypeDef typeDef) {
        // A new group has no descendants, so level 0 is passed and the new group itself counts as
        // the only level below the parent.
        validateParentTree(parentID, typeDef, msg -> {
            return String.format("group with name \"%s\" and type \"%s\" can not be created because %s",
                    groupName, typeDef.getGroupType().getName(), msg);
        }, 0);
    }

    /**
     * Validates the specified parent group for assigning it to a group, which already exists.
     *
     * @param userGroupInfo is the info of the group which would be associated with the specified
     *                      parent group
     * @param parentID is the ID of the parent group, which will be assigned to the user group
     *                 specified by {@code userGroupInfo}
     *
     * @throws IllegalArgumentException if the specified ID does not correspond
     *          to any existing group or if the specified object has different
     *          type from the group specified by {@code parentID} or if the
     *          group specified by {@code userGroupInfo} or its descendants would exceed
     *          its type's maximal allowed tree level or if the association would lead
     *          to a cycle
     */
    private void validateParentGroup(@Nonnull UserGroupInfo userGroupInfo, @Nullable GUID parentID) {
        // A null parent detaches the group and is always valid, so it needs no tree check.
        if (parentID == null) {
            return;
        }
        GroupTypeDef typeDef = getGroupTypeDef(userGroupInfo.getType());
        String groupType = typeDef.getGroupType().getName();
        // collect all cached groups
        Set<UserGroupInfo> groups = this.groupInfoCache.entrySet().stream().map(Map.Entry::getValue).collect(
                                                                                            Collectors.toSet());
        // The subtraction of one turns the subtree height into the number of levels below the
        // group, as validateParentTree expects. For example, a group with one level of children
        // has tree level 2 and passes level 1.
        int level = UserGroupTreeUtils.checkTreeLevel(userGroupInfo.getID(), groups) - 1;
        Function<String, String> msgGenerator = msg -> String.format("group with ID \"%s\" and type \"%s\" can not be "
                                            + "associated with specified parent group because %s",
                                                                userGroupInfo.getID().toString(), groupType, msg);
        validateParentTree(parentID, typeDef, msgGenerator, level);
        // Self-parenting is rejected explicitly, because the ancestor walk below starts at the
        // parent and would never meet the group's own ID.
        if (parentID.equals(userGroupInfo.getID())) {
            throw new IllegalArgumentException(msgGenerator.apply("it would lead to cycle"));
        }
        // check parent tree for cycles
        Set<GUID> parents = new HashSet<>();
        parents.add(userGroupInfo.getID());
        // The parent is known to exist here because validateParentTree has already thrown for a
        // missing parent.
        UserGroupInfo parentInfo = this.groupInfoCache.get(parentID);
        // This walks up from the proposed parent. Meeting the moved group or any repeated ancestor
        // means the new link would close a cycle.
        while (parentInfo.getParentID() != null) {
            GUID parentOfParent = parentInfo.getParentID();
            if (parents.contains(parentOfParent)) {
                throw new IllegalArgumentException(msgGenerator.apply("it would lead to cycle"));
            } else {
                parents.add(parentOfParent);
            }
            // This lookup may return null if an ancestor is missing from the cache. The loop then
            // fails on the next getParentID call, but validateParentTree has already rejected
            // missing ancestors.
            parentInfo = this.groupInfoCache.get(parentOfParent);
        }
    }

    /**
     * Validates the specified parent group and all its ancestor-groups for group creation
     * respectively assigning parent to an existing group.
     *
     * @param parentID is the ID of the group specified to be parent group
     * @param typeDef is the definition of the type of the group which will be associated
     *                with the parent group defined by {@code parentID}
     * @param msgGenerator is a function for creating the exception message
     * @param level is the depth of the tree of descendants if descendants of the
     *        group to be created exist, otherwise, 0
     *
     * @throws IllegalArgumentException if the specified parent does not exist, has a different
     *         type or if the nesting limitation of the type would be exceeded
     * @throws IllegalStateException if one of the ancestors of the specified parent does not exist
     */
    private void validateParentTree(@Nullable GUID parentID, GroupTypeDef typeDef,
                                    Function<String, String> msgGenerator, int level) {
        if (parentID == null) {
            return;
        }
        GroupType type = typeDef.getGroupType();
        // check whether specified parent group exists and is of correct type
        UserGroupInfo parentGroup = this.groupInfoCache.get(parentID);
        if (parentGroup == null) {
            throw new IllegalArgumentException(UsersAndGroups.MSG.getMsg("error.parentGroupDoesNotExist", parentID));
        }
        GroupType grType = parentGroup.getType();
        if (!grType.equals(type)) {
            String msg = String.format("group with ID \"%s\", which is specified as parent group, has different type: \"%s\"",
                    parentID, grType.getName());
            throw new IllegalArgumentException(msgGenerator.apply(msg));
        }
        // check specified parent for nesting limitation
        int maxTreeLevel = typeDef.getMaxTreeLevel();
        // A maximum level of 1 means groups of this type may never have a parent, so any non-null
        // parent is rejected.
        if (maxTreeLevel == 1) {
            throw new IllegalArgumentException(msgGenerator.apply("its type definition imposes flat structure"));
        }
        Consumer<Integer> checker = currentMaxLevel -> {
            if (currentMaxLevel > maxTreeLevel) {
                String msg = "its type definition limits levels in tree structure to " + maxTreeLevel;
                throw new IllegalArgumentException(msgGenerator.apply(msg));
            }
        };
        // The increment of two counts the parent level plus one level for the group being
        // attached, on top of its descendants. For example, with level 0 under a root parent the
        // depth is 2, which passes when the maximum is 2.
        level += 2;
        checker.accept(level);
        // check the levels of all ancestors of specified parent
        while (parentGroup.getParentID() != null) {
            GUID gID = parentGroup.getParentID();
            parentGroup = this.groupInfoCache.get(gID);
            if (parentGroup == null) { // it should never happen
                String msg = String.format("one of the ancestors (ID \"%s\") of the group specified as parent "
                                            + "(ID \"%s\"), does not exist", gID, parentID);
                throw new IllegalStateException(msg);
            }
            // Each ancestor above the parent adds one level. The check fails as soon as the
            // running depth exceeds the type's maximum.
            checker.accept(++level);
        }
    }

    /**
     * Checks uniqueness of the group name if the corresponding type does not allow nonUnique names.
     *
     * @param groupName is the name of a group to be created
     * @param type is definition of the group's type
     *
     * @throws IllegalArgumentException if a group with the given name already exists
     */
    private void checkNameUnique(String groupName, GroupTypeDef type) {
        // Types that allow non-unique names skip the check entirely, so duplicate names are
        // allowed for them.
        if (type.allowsNonUniqueNames()) {
            return;
        }
        GroupType groupType = type.getGroupType();
        // Uniqueness is by group key, name plus type, and it includes deactivated groups still in
        // the cache.
        UserGroupInfo group = findGroupByKey(groupName, groupType);
        if (group != null) {
            throw new IllegalArgumentException(UsersAndGroups.MSG
                            .getMsg("error.groupAlreadyExists", group.getName(), type.getDisplayName()));
        }
    }

    /**
     * Finds the group, which has the specified group key using {@link #groupInfoCache}.
     *
     * @param groupName name of the group to be searched for
     * @param groupType type of the group to be searched for
     *
     * @return {@link UserGroupInfo} of the group with the specified key if any, {@code null} otherwise
     */
    private UserGroupInfo findGroupByKey(String groupName, GroupType groupType) {
        UserGroupKey key = UserGroupKey.of(groupName, groupType);
        for (Map.Entry<GUID, UserGroupInfo> entry : this.groupInfoCache.entrySet()) {
            UserGroupInfo groupInfo = entry.getValue();
            if (key.equals(groupInfo.getGroupKey())) {
                return groupInfo;
            }
        }
        return null;
    }

    /**
     * Searches for a group with the given group key using {@link #groupInfoCache}.
     *
     * @param groupName is the name of the group to be searched for
     * @param groupType is the type of the group to be searched for
     *
     * @return {@link UserGroupInfo} for the group with the given group key if it exists,
     * otherwise returns {@code null}
     */
    private UserGroupInfo lookupGroupByKey(String groupName, GroupType groupType) {
        UserGroupKey key = UserGroupKey.of(groupName, groupType);
        // The lookup fetches each value by key while iterating the key set. A group removed
        // concurrently would give null here, and getGroupKey would then throw a
        // NullPointerException.
        for (GUID guid : this.groupInfoCache.keySet()) {
            UserGroupInfo groupInfo = this.groupInfoCache.get(guid);
            if (key.equals(groupInfo.getGroupKey())) {
                return groupInfo;
            }
        }
        return null;
    }

    /**
     * Performs forEach using {@link #groupInfoCache}.
     *
     * @param consumer to be applied to all objects in the cache
     */
    private void forEachGroup(Consumer<UserGroupInfo> consumer) {
        // The consumer can receive null if a key is removed between iteration and get(), because
        // readers hold only the read lock.
        for (GUID guid : this.groupInfoCache.keySet()) {
            consumer.accept(this.groupInfoCache.get(guid));
        }
    }

    @Override
    public void setParentGroup(GUID groupID, GUID parentID) {
        checkNotNull(groupID, "groupID");
        awaitInitialization();

        UserGroupInfo updatedParent;
        UserGroupInfo parent;
        try {
            this.writeLock.lock();
            // The variable named parent holds the group being moved, not its new parent.
            parent = this.groupInfoCache.get(groupID);
            checkGroupExists(parent, groupID);
            // Only active groups may be moved, and only under an active parent, because
            // deactivated groups are not treated as part of the live tree.
            checkGroupActive(groupID);
            // An unchanged parent returns early, before validation, so the call has no effect and
            // no event is dispatched.
            if (Objects.equals(parent.getParentID(), parentID)) {
                return; // not changed
            }
            validateParentGroup(parent, parentID);
            if (parentID != null) {
                checkGroupActive(parentID); //inactive parent means no child
            }

            // Phase 1: detach the deactivated child groups from the group

            this.groupInfoCache.entrySet().stream()
                            .map(Map.Entry::getValue)
                            .filter(
                                g -> !g.isActive() && groupID.equals(g.getParentID()) && !groupID.equals(g.getID())
                            )
                            .forEach(g -> {
                                UserGroupInfo updatedG =
                                        this.persistence.setParentGroup(g.getID(),null,System.currentTimeMillis());
                                this.groupInfoCache.put(g.getID(),updatedG);
                            });

            // Phase 2: associate the specified parent group to the given group

            updatedParent = this.persistence.setParentGroup(groupID, parentID, System.currentTimeMillis());
            this.groupInfoCache.put(groupID, updatedParent);
            this.inheritedMembersCache = null;
        } finally {
            this.writeLock.unlock();
        }
        this.listeners.dispatchEvent(l -> {
            try {
                l.groupParentChanged(updatedParent);
            } catch (Exception e) {
                UsersAndGroups.LOGGER.error(e);
            }
        });
        // The event log uses the display name from before the change, with the changed property
        // given as "parentGroup".
        this.eventLog.log(UsersAndGroupsEventLog.GroupDataChanged, groupID, parent.getDisplayName(), "parentGroup");
    }

    @Override
    public void deleteGroup(GUID groupID) {
        checkNotNull(groupID, "groupID");
        List<UserGroupInfo> updated = new ArrayList<>();
        awaitInitialization();
        try {
            this.writeLock.lock();
            UserGroupInfo group = this.groupInfoCache.get(groupID);
            if (group == null) {
                // Deleting a missing group is a no-op. The finally block still runs, but with an
                // empty list it dispatches and logs nothing.
                return; //remove - idempotent
            }
            GroupTypeDef type = getGroupTypeDef(group.getType());
            if (type.isRestrictedBy(GroupTypeDef.GroupTypeRestrictions.PreventRemoval)) {
                throw new IllegalArgumentException(String.format("group with ID \"%s\" can not be deleted due to definition of its type", groupID));
            }
            List<UserGroupInfo> descendants = new ArrayList<>();
            // Descendants are collected only for nesting types. A flat type cannot have children.
            if (type.getMaxTreeLevel() > 1) {
                descendants = UserGroupTreeUtils.findDescendantGroups(group,
                        this.groupInfoCache.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toSet())).getDescendantGroups();
            }
            // The group itself is deleted after its descendants, because it is added last.
            descendants.add(group);

            // If persistence.delete throws partway through, the groups already removed stay
            // removed. Only those recorded in updated are announced and logged in finally.
            descendants.forEach(info -> {
                this.persistence.delete(info.getID());
                this.groupInfoCache.remove(info.getID());
                this.searchDataCache.groupDeleted(info);
                updated.add(info);
            });
           this.inheritedMembersCache = null;
        } finally {
            this.writeLock.unlock();
            // Notification and logging run in finally, so groups deleted before a failure are
            // still reported. This happens after the lock is released.
            this.listeners.dispatchEvent(l -> updated.forEach(info -> {
                try {
                    l.groupDeleted(info);
                } catch (Exception e) {
                    UsersAndGroups.LOGGER.error(e);
                }
            }));
            for (UserGroupInfo group : updated) {
                String groupTypeDisplayName = this.groupTypeDefs.get(group.getType().getName()).getDisplayName();
                this.eventLog.log(UsersAndGroupsEventLog.GroupDeleted,
                                group.getID(), group.getDisplayName(), group.getName(), groupTypeDisplayName);
            }
        }
    }

    @Override
    public void deactivateGroup(GUID groupID, boolean removeMembershipData) {
        checkNotNull(groupID, "groupID");
        List<UserGroupInfo> updated = new ArrayList<>();
        awaitInitialization();
        try {
            this.writeLock.lock();
            UserGroupInfo foundGroup = this.groupInfoCache.get(groupID);
            checkGroupExists(foundGroup, groupID);
            GroupTypeDef typeDef = getGroupTypeDef(foundGroup.getType());
            // Type restrictions are checked before the idempotence check, so deactivating an
            // already inactive group of a restricted type still throws.
            if (typeDef.isRestrictedBy(GroupTypeDef.GroupTypeRestrictions.PreventDeactivation)) {
                throw new IllegalArgumentException(String.format("group with ID \"%s\" can not be deactivated due to definition of its type", groupID));
            }
            if (!foundGroup.isActive()) {
                return; //deactivate - idempotent
            }
            List<UserGroupInfo> descendants = new ArrayList<>();
            // Deactivation cascades to all descendants, including ones already inactive, which are
            // deactivated again with new timestamps.
            if (typeDef.getMaxTreeLevel() > 1) {
                descendants = UserGroupTreeUtils.findDescendantGroups(foundGroup,
                        this.groupInfoCache.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toSet())).getDescendantGroups();
            }
            descendants.add(foundGroup);

            descendants.forEach(info -> {
                UserGroupInfo updatedGroup = this.persistence.deactivate(info.getID(), removeMembershipData, System.currentTimeMillis());
                this.groupInfoCache.put(info.getID(), updatedGroup);
                // Deactivated groups are removed from search data entirely, not updated.
                // updateGroupMembers relies on this when it skips search updates for inactive
                // groups.
                this.searchDataCache.groupDeleted(info);
                updated.add(updatedGroup);
            });

            this.inheritedMembersCache = null;
        } finally {
            this.writeLock.unlock();
            this.listeners.dispatchEvent(l -> {
                updated.forEach(g -> {
                    try {
                        l.groupDeactivated(g);
                    } catch (Exception e) {
                        UsersAndGroups.LOGGER.error(e);
                    }
                });
            });
            for (UserGroupInfo group : updated) {
                String groupTypeDisplayName = this.groupTypeDefs.get(group.getType().getName()).getDisplayName();
                this.eventLog.log(UsersAndGroupsEventLog.GroupDeactivated,
                                group.getID(), group.getDisplayName(), group.getName(), groupTypeDisplayName);
            }
        }
    }

    @Override
    public void renameGroup(GUID groupID, String newGroupName) {
        checkNotNull(groupID, "groupID");
        awaitInitialization();

        UserGroupInfo newGroup;
        UserGroupInfo original;
        try {
            this.writeLock.lock();
            original = this.groupInfoCache.get(groupID);
            checkGroupExists(original, groupID);
            checkGroupActive(groupID);
            GroupTypeDef typeDef = getGroupTypeDef(original.getType());
            if (typeDef.isRestrictedBy(GroupTypeDef.GroupTypeRestrictions.PreventRenaming)) {
                throw new IllegalArgumentException(String.format("group with ID \"%s\" can not be renamed due to definition of its type", groupID));
            }
            // The name comparison is exact and case-sensitive. A name differing only in case goes
            // on to the key comparison.
            if (original.getName().equals(newGroupName)) {
                return; //no change => nothing to do
            }
            UserGroupKey oldKey = original.getGroupKey();
            UserGroupKey newKey = UserGroupKey.of(newGroupName, original.getType());
            // Uniqueness is checked only if the key changes. A rename that yields an equal key,
            // which depends on UserGroupKey.equals, does not conflict with the group itself.
            if (!oldKey.equals(newKey)) {
                // If the group key changes, the new key must be checked
                checkNameUnique(newKey.getName(), typeDef);
            }

            newGroup = this.persistence.setGroupName(groupID, newGroupName, System.currentTimeMillis());
            this.groupInfoCache.put(groupID, newGroup);
            this.searchDataCache.groupUpdated(original, newGroup);
            this.inheritedMembersCache = null;
        } finally {
            this.writeLock.unlock();
        }
        this.listeners.dispatchEvent(l -> {
            try {
                l.groupRenamed(original.getName(), newGroup);
            } catch (Exception e) {
                UsersAndGroups.LOGGER.error(e);
            }
        });
        this.eventLog.log(UsersAndGroupsEventLog.GroupDataChanged, groupID, original.getDisplayName(), "groupName");
    }

    @Override
    public void addUserToGroup(GUID userAccountID, GUID groupID, MembershipType... membershipTypes) {
        // A null varargs array is rejected, but an empty one is accepted and yields an empty type
        // set for the user.
        if (membershipTypes == null) {
            throw new IllegalArgumentException("membership types must not be null");
        }
        Map<GUID, Set<MembershipType>> toAdd = new HashMap<>();
        toAdd.put(userAccountID, new HashSet<>(Arrays.asList(membershipTypes)));
        // The user ID is not null-checked here. A null ID is rejected by validateMembershipMap.
        updateGroupMembers(groupID, toAdd, Collections.emptyMap());
    }

    @Override
    public void removeUserFromGroup(GUID userAccountID, GUID groupID, MembershipType... membershipTypes) {
        if (membershipTypes == null) {
            throw new IllegalArgumentException("membership types must not be null");
        }
        Map<GUID, Set<MembershipType>> toRemove = new HashMap<>();
        toRemove.put(userAccountID, new HashSet<>(Arrays.asList(membershipTypes)));
        updateGroupMembers(groupID, Collections.emptyMap(), toRemove);
    }

    @Override
    public void updateGroupData(GUID groupID, MutableUserGroupData groupData) {
        checkNotNull(groupID, "groupID");
        checkNotNull(groupData, "groupData");
        awaitInitialization();

        UserGroupInfo original;
        UserGroupInfo groupInfo;
        try {
            this.writeLock.lock();
            original = this.groupInfoCache.get(groupID);
            checkGroupExists(original, groupID);
            checkGroupActive(groupID);
            // The restriction is checked before the empty-data shortcut, so even an empty update
            // on a restricted type throws.
            if (getGroupTypeDef(original.getType()).isRestrictedBy(GroupTypeDef.GroupTypeRestrictions.PreventDataEditing)) {
                throw new IllegalArgumentException(String.format("data of group with ID \"%s\" can not be edited due to definition of its type", groupID));
            }
            if (groupData.isEmpty()) {
                return; //no change = nothing to do
            }
            // filter the given group data if it contains non-associated group fields
            groupData = groupData.copyWithSpecifiedFieldsOnly(this.fieldAssociations.getFieldsFor(original.getType()), false);
            // try to update the user data in persistence
            groupInfo = this.persistence.updateGroupData(groupID, System.currentTimeMillis(), groupData);
            this.groupInfoCache.put(groupID, groupInfo);
            this.searchDataCache.groupUpdated(original, groupInfo);
            this.inheritedMembersCache = null;
        } finally {
            this.writeLock.unlock();
        }
        this.listeners.dispatchEvent(l -> {
            try {
                l.groupDataUpdated(groupInfo);
            } catch (Exception e) {
                UsersAndGroups.LOGGER.error(e);
            }
        });

        // Log all changed data
        for (UserGroupField<Object> field : this.groupFields) {
            if (groupData.containsField(field)) {
                Object oldValue = original.getValue(field);
                Object newValue = groupData.get(field);
                if (field.isValueChangeLoggable() && !Objects.equals(oldValue, newValue)) {
                    this.eventLog.log(UsersAndGroupsEventLog.GroupDataChanged, groupID, groupInfo.getDisplayName(), field.getKey());
                }
            }
        }
    }

    @Override
    public void updateGroupMembers(GUID groupID, Map<GUID, Set<MembershipType>> membersToAdd, Map<GUID, Set<MembershipType>> membersToRemove) {
        checkNotNull(groupID, "groupID");
        awaitInitialization();

        UserGroupInfo original;
        UserGroupInfo group;
        try {
            this.writeLock.lock();
            original = this.groupInfoCache.get(groupID);
            checkGroupExists(original, groupID);
            GroupTypeDef typeDef = getGroupTypeDef(original.getType());
            if (typeDef.isRestrictedBy(GroupTypeDef.GroupTypeRestrictions.PreventMembershipEditing)) {
                throw new IllegalArgumentException(String.format("membership data of group with ID \"%s\" can not be edited due to definition of its type", groupID));
            }
            Set<MembershipType> allowedMembershipTypes = typeDef.getMembershipTypes();
            //validate parameters
            validateMembershipMap(membersToAdd, "map \"membersToAdd\"", allowedMembershipTypes);
            validateMembershipMap(membersToRemove, "map \"membersToRemove\"", allowedMembershipTypes);

            // Inactive groups may lose members but not gain them. Removal-only updates and empty
            // updates are allowed on inactive groups.
            if (!membersToAdd.isEmpty()) {
                checkGroupActive(groupID);
            }
            //update persistence
            group = this.persistence.updateMembers(groupID, System.currentTimeMillis(),
                                                   membersToAdd, membersToRemove);
            this.groupInfoCache.put(groupID, group);
            if (original.isActive()) { // if not active, the search engine contains no information about this group
                this.searchDataCache.groupUpdated(original, group);
            }
            this.inheritedMembersCache = null;
        } finally {
            this.writeLock.unlock();
        }
        this.listeners.dispatchEvent(l -> {
            try {
                l.groupMembersUpdated(group);
            } catch (Exception e) {
                UsersAndGroups.LOGGER.error(e);
            }
        });

        // Log all changed and added members
        for (GUID addedID : membersToAdd.keySet()) {
            // A member that appears in both maps is not logged, although persistence still
            // receives both the add and the remove.
            if (!membersToRemove.containsKey(addedID)) { // If the user is in both lists, it does not change anything
                this.eventLog.log(UsersAndGroupsEventLog.GroupMemberAdded, groupID, group.getDisplayName(), addedID.toString());
            }
        }

        // Log all removed members
        for (GUID removedID : membersToRemove.keySet()) {
            if (!membersToAdd.containsKey(removedID)) { // If the user is in both lists, it does not change anything
                this.eventLog.log(UsersAndGroupsEventLog.GroupMemberRemoved, groupID, group.getDisplayName(), removedID.toString());
            }
        }
    }

    @Override
    public void updateUserGroupMembership(GUID userAccountID, Map<GUID, Set<MembershipType>> groupsToAddUserTo,
                                          Map<GUID, Set<MembershipType>> groupsToRemoveUserFrom) {
        checkNotNull(userAccountID, "userAccountID");
        // The membership types are not validated here (null is passed), but each
        // updateGroupMembers call below validates them against the target group's type.
        validateMembershipMap(groupsToAddUserTo, "map \"groupsToAddUserTo\"", null);
        validateMembershipMap(groupsToRemoveUserFrom, "map \"groupsToRemoveUserFrom\"", null);
        awaitInitialization();
        try {
            // The write lock is reentrant, so the nested updateGroupMembers calls take it again.
            // The whole batch is atomic against other writers, but listener dispatch inside
            // happens while this outer lock is still held.
            this.writeLock.lock();
            // check whether all groups specified to add the user to are currently active
            for (GUID groupID : groupsToAddUserTo.keySet()) {
                // The active check is done for all targets before any change, so one inactive
                // target aborts the batch before anything is modified.
                checkGroupActive(groupID);
            }
            Set<GUID> groupIDs = new HashSet<>(groupsToAddUserTo.keySet());
            groupIDs.addAll(groupsToRemoveUserFrom.keySet());
            // for all specified groups, apply changes to current membership
            for (GUID groupID : groupIDs) {
                Set<MembershipType> types = groupsToAddUserTo.get(groupID);
                Map<GUID, Set<MembershipType>> toAdd = new HashMap<>();
                if (types != null) {
                    toAdd.put(userAccountID, types);
                }
                types = groupsToRemoveUserFrom.get(groupID);
                Map<GUID, Set<MembershipType>> toRemove = new HashMap<>();
                if (types != null) {
                    toRemove.put(userAccountID, types);
                }
                // A missing group anywhere in the batch throws from checkGroupExists after earlier
                // groups in the batch have already been updated.
                updateGroupMembers(groupID, toAdd, toRemove);
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public void updateGroupPermissions(GUID groupID, Set<Permission> permissionsToAdd, Set<Permission> permissionsToRemove) {
        checkNotNull(groupID, "groupID");
        UsersAndGroups.throwIfNullOrContainsNull(permissionsToAdd, "set \"permissionsToAdd\"");
        UsersAndGroups.throwIfNullOrContainsNull(permissionsToRemove, "set \"permissionsToRemove\"");
        // Remove forbidden permissions
        Predicate<Permission> remover = permission -> {
            try {
                // A permission passes only if its key names a built-in Permission constant. Other
                // permissions are silently dropped from the additions, but removals are not
                // filtered.
                Permission.valueOf(permission.getKey());
                return true;
            } catch (IllegalArgumentException e) { // Only internal permissions can be added
                return false;
            }
        };
        permissionsToAdd = permissionsToAdd.stream().filter(remover).collect(Collectors.toSet());
        awaitInitialization();

        UserGroupInfo updatedGroup;
        try {
            this.writeLock.lock();
            UserGroupInfo original = this.groupInfoCache.get(groupID);
            checkGroupExists(original, groupID);
            checkGroupActive(groupID);
            if (getGroupTypeDef(original.getType()).isRestrictedBy(GroupTypeDef.GroupTypeRestrictions.PreventPermissionEditing)) {
                throw new IllegalArgumentException(String.format("permissions of group with ID \"%s\" can not be edited due to definition of its type", groupID));
            }
            // The resulting set is computed only to detect a no-op. Persistence receives the add
            // and remove keys, not this set.
            Set<Permission> updatedSet = new HashSet<>(original.getPermissions());
            updatedSet.addAll(permissionsToAdd);
            updatedSet.removeAll(permissionsToRemove);
            // An update that changes nothing returns before persistence is called, so no event is
            // dispatched or logged.
            if (updatedSet.equals(original.getPermissions())) {
                return; //no change => nothing to do
            }
            Set<String> addKeys = permissionsToAdd.stream().map(Permission::getKey).collect(Collectors.toSet());
            Set<String> remKeys = permissionsToRemove.stream().map(Permission::getKey).collect(Collectors.toSet());
            updatedGroup = this.persistence.updatePermissions(groupID, System.currentTimeMillis(), addKeys, remKeys);
            this.groupInfoCache.put(groupID, updatedGroup);
            this.searchDataCache.groupUpdated(original, updatedGroup);
            this.inheritedMembersCache = null;
        } finally {
            this.writeLock.unlock();
        }
        this.listeners.dispatchEvent(l -> {
            try {
                l.groupDataUpdated(updatedGroup);
            } catch (Exception e) {
                UsersAndGroups.LOGGER.error(e);
            }
        });
        // The logging uses the requested sets, so permissions that were already present, or absent
        // when removed, are still logged.
        if (permissionsToAdd.size() > 0) {
            this.eventLog.log(UsersAndGroupsEventLog.GroupPermissionsAdded, groupID, updatedGroup.getDisplayName(), permissionsToAdd);
        }
        if (permissionsToRemove.size() > 0) {
            this.eventLog.log(UsersAndGroupsEventLog.GroupPermissionsRemoved, groupID, updatedGroup.getDisplayName(), permissionsToRemove);
        }
    }

    @Override
    public void removeUserFromAllGroups(GUID userAccountID) {
        checkNotNull(userAccountID, "userAccountID");
        awaitInitialization();
        try {
            this.writeLock.lock();
            // The set is computed before removal starts. Each removeUserFromGroup call re-enters
            // the reentrant write lock.
            Set<GUID> groupIDs = getGroupIdsWithMember(userAccountID);
            for (GUID groupID : groupIDs) {
                // No membership types are given, which passes an empty type set to persistence for
                // removal.
                removeUserFromGroup(userAccountID, groupID);
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public Map<String, String> getAllGroupDisplayNames() {
        // Get all names of groups
        try {
            this.readLock.lock();
            // The modification count lets the display-name cache detect changes. It counts puts
            // and removes but not clear().
            return DisplayableMapCache.getMap(this.groupInfoCache.values(), this,
                    this.groupInfoCache.getModificationCount());
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public Set<UserGroupInfo> getAllGroups() {
        return collectGroups(false);
    }

    @Override
    public Set<UserGroupInfo> getAllGroupsIncludingDeactivated() {
        return collectGroups(true);
    }

    /**
     * Collects all (possibly) deactivated groups from {@link #groupInfoCache}, substituting
     * the information about members of all authentication groups by the corresponding information
     * obtained from the {@link #authGroupMembersProvider} of this type.
     *
     * @param includeDeactivated {@code true} to make the returned set contain the deactivated
     *                           groups, too; {@code false} to make the returned set contain
     *                           only active groups contained in this setup
     *
     * @return the data of all collected groups
     */
    private Set<UserGroupInfo> collectGroups(boolean includeDeactivated) {
        awaitInitialization();
        try {
            this.readLock.lock();
            Set<UserGroupInfo> infos = new HashSet<>();
            Set<UserGroupInfo> authGroups = new HashSet<>();
            // Authentication groups are collected separately, because their stored membership is
            // replaced with provider data, which yields copies.
            this.forEachGroup(g -> {
                if (g.isActive() || includeDeactivated) {
                    if (g.isAuthenticationGroup()) {
                        authGroups.add(g);
                    } else {
                        infos.add(g);
                    }
                }
            });
            // the members of the authentication groups are obtained after collecting the groups
            infos.addAll(authGroups.stream().map(this::withAuthGroupMembers).collect(Collectors.toSet()));
            return infos;
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public Set<UserGroupInfo> getGroups(GroupType groupType) {
        return collectGroupsOfType(groupType, false);
    }

    @Override
    public Set<UserGroupInfo> getGroupsIncludingDeactivated(GroupType groupType) {
        return collectGroupsOfType(groupType, true);
    }

    /**
     * Collects groups of the specified type from {@link #groupInfoCache}, filtering the groups
     * with the required {@code includeDeactivated} property. For authentication groups, the
     * information about members is obtained from the {@link #authGroupMembersProvider} of this setup.
     *
     * @param groupType is the type of the groups to be collected. Can not be {@code null}
     * @param includeDeactivated {@code true} if the returned set must contain the deactivated
     *                           groups, too; {@code false} if the returned must not contain
     *                           such groups
     *
     * @return the groups of the specified type
     */
    private Set<UserGroupInfo> collectGroupsOfType(GroupType groupType, boolean includeDeactivated) {
        checkNotNull(groupType, "groupType");
        awaitInitialization();
        try {
            this.readLock.lock();
            // just check whether specified type is supported
            getGroupTypeDef(groupType);
            Set<UserGroupInfo> infos = new HashSet<>();
            // collect the groups of the specified type
            this.forEachGroup(g -> {
                if (g.getType().equals(groupType) && (g.isActive() || includeDeactivated)) {
                    infos.add(g);
                }
            });

            // Only the one built-in authentication type is enriched here, whereas collectGroups
            // decides per group by isAuthenticationGroup.
            if (!UsersAndGroups.GROUPTYPE_AUTH.equals(groupType)) {
                // if the type is not the authentication group type we can return it directly
                return infos;
            }

            // otherwise we operate on authentication groups and obtain their members
            return infos.stream().map(this::withAuthGroupMembers).collect(Collectors.toSet());
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Creates a copy of the given objects, complementing it with the members provided by this setup.
     *
     * @param groupInfo is the source object
     *
     * @return the created copy
     */
    private UserGroupInfo withAuthGroupMembers(UserGroupInfo groupInfo) {
        // This returns a copy, so the cached entry keeps its stored membership. The provider is
        // queried on every call.
        return groupInfo.copyWith(new UserGroupMembership(
                            this.authGroupMembersProvider.getAuthGroupMemberIDs(groupInfo.getName())));
    }

    /**
     * Returns a map associating GUIDs of groups with sets of their descendant groups without own members,
     * building it from the {@link #groupInfoCache group info cache} if it was reset after a modification.
     * It cannot be called before the cache is complete.
     * @return a map containing group ids with sets of their non-member children
     */
    @Nonnull
    private HashMap<GUID,Set<UserGroupInfo>> getChildGroupsMap() {
        // The cache is rebuilt lazily and may be built under the read lock, where concurrent
        // readers can each rebuild and assign it. Every writer resets it to null.
        HashMap<GUID,Set<UserGroupInfo>> childGroupsMap = inheritedMembersCache;
        if (childGroupsMap == null) {
            childGroupsMap = new HashMap<>();
            for (UserGroupInfo group : this.groupInfoCache.values()) {
                GUID parentID = group.getParentID();
                // Only groups without own members are attached to their parent's set. A child that
                // has members breaks the chain, so its subtree is not included.
                if (parentID != null && !group.hasMembers()) {
                    Set<UserGroupInfo> children = childGroupsMap.get(parentID);
                    if (children == null) {
                        childGroupsMap.put(parentID, children = new HashSet<>());
                    }
                    children.add(group);
                }
            }
            // Append subtrees
            for (Set<UserGroupInfo> children : childGroupsMap.values()) {
                for (UserGroupInfo child : new HashSet<>(children)) { // copy to avoid concurrent modification
                    Set<UserGroupInfo> subtree = childGroupsMap.get(child.getID());
                    if (subtree != null) {
                        children.addAll(subtree);
                    }
                }
            }
            inheritedMembersCache = childGroupsMap;
        }
        return childGroupsMap;
    }

    @Override
    public Set<UserGroupInfo> getGroupsForUser(GUID userAccountID, boolean includeDeactivated, boolean includeInheritedMembership) {
        checkNotNull(userAccountID, "userAccountID");
        awaitInitialization();
        try {
            this.readLock.lock();
            // get group IDs, which are defined in this manager's current state
            Set<GUID> groupIDs = getGroupIdsWithMember(userAccountID);
            // get the authentication group names for the current
            // user and convert them to corresponding group IDs
            Set<String> authGroupNames = this.authGroupMembersProvider.getAuthGroupsForUser(userAccountID);
            // The authentication membership comes from the provider by name and is merged with the
            // stored memberships.
            groupIDs.addAll(getAuthGroupIdsByNames(authGroupNames));
            // create the result set
            HashMap<GUID,Set<UserGroupInfo>> childGroupsMap = getChildGroupsMap();
            Set<UserGroupInfo> userGroups = new HashSet<>();
            for (GUID groupID : groupIDs) {
                UserGroupInfo groupInfo = this.groupInfoCache.get(groupID);
                // An authentication group name from the provider may have no matching group in the
                // cache, and is then skipped.
                if (groupInfo == null) {
                    continue;
                }
                if (!includeDeactivated && !groupInfo.isActive()) {
                    continue;
                }
                if (groupInfo.isAuthenticationGroup()) {
                    groupInfo = withAuthGroupMembers(groupInfo);
                }
                userGroups.add(groupInfo);
                if (includeInheritedMembership) {
                    // Inherited groups are member-less descendants of a group the user belongs to.
                    // They are added with their cached data, without auth-member enrichment.
                    Set<UserGroupInfo> subGroups = childGroupsMap.get(groupID);
                    if (subGroups != null) {
                        userGroups.addAll(subGroups.stream().filter(g -> g.isActive() || includeDeactivated).collect(Collectors.toSet()));
                    }
                }
            }
            // add more pseudo groups if necessary
            UserAccount account = UserManager.getInstance().getUserAccount(userAccountID);
            // Every existing non-temporary account also gets the all-users group, if it exists in
            // the cache, regardless of its active state.
            if (account != null && !account.getAccountType().equals(UserAccountType.Temp)) {
                GUID equivalentPseudoGroupID = UsersAndGroups.GROUPID_ALLUSERS;
                UserGroupInfo pseudoGroup = this.groupInfoCache.get(equivalentPseudoGroupID);
                if (pseudoGroup != null) {
                    userGroups.add(pseudoGroup);
                }
            }
            return userGroups;
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Returns GUIDs of all the groups containing the given user as a member. Does not alter
     * {@link #readLock} nor {@link #writeLock} state.
     *
     * @param userAccountID is the GUID of the user, for whom the GUIDs of his/her groups are obtained
     *
     * @return GUIDs of all the groups containing the given user as a member
     */
    private Set<GUID> getGroupIdsWithMember(GUID userAccountID) {
        HashSet<GUID> groupIDs = new HashSet<>();
        this.forEachGroup(group -> {
            if (group.hasMember(userAccountID)) {
                groupIDs.add(group.getID());
            }
        });
        return groupIDs;
    }

    /**
     * Converts the given set of authentication group names to a set of IDs of the
     * groups with the names contained in the given set. Does not alter
     * {@link #readLock} nor {@link #writeLock} state.
     *
     * @param authGroupNames is the set of the names of the authentication groups to get the corresponding IDs of
     *
     * @return the IDs of the groups with the names in the given set
     */
    private Set<GUID> getAuthGroupIdsByNames(Set<String> authGroupNames) {
        Set<UserGroupKey> keys = authGroupNames.stream().map(s -> UserGroupKey.of(s, UsersAndGroups.GROUPTYPE_AUTH)).collect(
                                                                                                Collectors.toSet());
        HashSet<GUID> authGroupIDs = new HashSet<>();
        this.forEachGroup(group -> {
            if (keys.contains(group.getGroupKey())) {
                authGroupIDs.add(group.getID());
            }
        });
        return authGroupIDs;
    }

    @Override
    public UserGroupInfo getGroup(GUID groupID) {
        checkNotNull(groupID, "groupID");
        awaitInitialization();
        try {
            this.readLock.lock();
            UserGroupInfo groupInfo = this.groupInfoCache.get(groupID);
            if (groupInfo == null || !groupInfo.isAuthenticationGroup()) {
                return groupInfo;
            }
            // complement the authentication group with its members
            return withAuthGroupMembers(groupInfo);
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public UserGroupInfo getGroup(String groupName, GroupType groupType) {
        checkNotNull(groupType, "groupType");
        // Lookup by name is refused for types with non-unique names, because the key would not
        // identify a single group.
        if (getGroupTypeDef(groupType).allowsNonUniqueNames()) {
            throw new UnsupportedOperationException("this method does not work with groups of types that allow nonUnique names");
        }
        awaitInitialization();
        try {
            this.readLock.lock();
            // check whether group with the specified key exists
            return lookupGroupByKey(groupName, groupType);
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public void registerListener(UserGroupEventListener listener) {
        this.listeners.registerListener(listener);
    }

    @Override
    public void unregisterListener(UserGroupEventListener listener) {
        this.listeners.unregisterListener(listener);
    }

    @Override
    public List<UserGroupField<?>> getAllFields() {
        // This is an unchecked cast of the unmodifiable list. Callers get the same instance and
        // cannot modify it.
        return (List<UserGroupField<?>>)(List<?>)this.groupFields;
    }

    /**
     * Returns the object defining the field with the given key, or returns {@code null}
     * if the specified key is not assigned to any group field managed by this setup.
     *
     * @param fieldKey is a key of the field to get the definition of
     *
     * @return the object describing the requested field, or returns {@code null}
     * if the specified key is not assigned to any group field managed by this setup
     */
    @Override
    public UserGroupField<Object> getField(String fieldKey) {
        for (UserGroupField<Object> field : this.groupFields) {
            // The key match ignores case.
            if (field.getKey().equalsIgnoreCase(fieldKey)) {
                return field;
            }
        }
        return null;
    }

    @Override
    public SearchResult<GUID> search(String phrase, List<SearchExpression> additionalExpressions,
                                     List<SearchExpression> boostingExpressions, int maxResults, @Nullable SearchID searchID) {
        if (phrase == null) {
            throw new IllegalArgumentException("phrase must not be null");
        }
        if (additionalExpressions == null) {
            throw new IllegalArgumentException("list of additional expressions must not be null");
        }
        if (boostingExpressions == null) {
            throw new IllegalArgumentException("list of boosting expressions must not be null");
        }
        if (maxResults <= 0) {
            throw new IllegalArgumentException("max number of search result entries must be greater than zero");
        }
        awaitInitialization();
        try {
            this.readLock.lock();
            // The initialization wait inside awaitSearchEngine returns at once, because
            // initialization was already awaited above.
            return awaitSearchEngine().search(phrase, additionalExpressions, boostingExpressions, maxResults, searchID);
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public IndexSearchEngine<GUID> getSearchEngine() {
        return awaitSearchEngine().getSearchEngine();
    }

    /**
     * Verifies existence of the given group type among the registered ones.
     *
     * @param groupType is the group type to look for
     *
     * @return the definition of the given group type
     *
     * @throws IllegalArgumentException if the specified group type is not among the defined ones
     */
    private GroupTypeDef getGroupTypeDef(GroupType groupType) {
        // This needs init to have set groupTypeDefs. Before that it throws a NullPointerException,
        // not the exception below.
        GroupTypeDef def = this.groupTypeDefs.get(groupType.getName());
        if (def == null) {
            throw new IllegalArgumentException("unsupported group type: " + groupType.getName());
        }
        return def;
    }

    /**
     * Validates the given map used as a parameter for updating group membership.
     *
     * @param map is the map to be validated
     * @param mapName is the name of the specified map (to give an informative message)
     * @param membershipTypes {@code null} to skip the check of the membership types, otherwise,
     *                        is a set of the allowed types
     *
     * @throws IllegalArgumentException if the specified map is {@code null}, contains {@code null} keys,
     *         contains user IDs, which are associated with {@code null} or with sets containing
     *         {@code null}, or if it contains a set containing a membership type, which is not
     *         among the given allowed types
     */
    private void validateMembershipMap(Map<GUID, Set<MembershipType>> map, String mapName, @Nullable Set<MembershipType> membershipTypes) {
        checkNotNull(map, mapName);
        for (GUID id : map.keySet()) {
            if (id == null) {
                throw new IllegalArgumentException(String.format("%s must not contain null elements: key=\"%s\"", mapName, map.keySet()));
            }
            Set<MembershipType> types = map.get(id);
            // Empty type sets pass this check. Null values and null elements are rejected.
            if (types == null || types.contains(null)) {
                throw new IllegalArgumentException(String.format("%s must not contain null elements: key=\"%s\", value=\"%s\"", mapName, id, types));
            }
            if (membershipTypes == null) {
                // no allowed types given, so the membership types are not checked here
                continue;
            }
            // The check computes the set difference of given minus allowed. Any leftover type is
            // not permitted by the group's type definition.
            Set<MembershipType> invalid = new HashSet<>(types);
            invalid.removeAll(membershipTypes);
            if (!invalid.isEmpty()) {
                throw new IllegalArgumentException(String.format(
                        "%s must not contain elements with invalid membership types: key=\"%s\", value=\"%s\", invalid=\"%s\"",
                        mapName, id, types, invalid));
            }
        }
    }

    /**
     * Performs common precondition checkings for parameters of methods of this setup.
     *
     * @param param is the parameter to be checked for {@code null} as required
     * @param paramName is the name of the checked parameter (for the message in the exception)
     *
     * @throws IllegalArgumentException if {@code param} is {@code null}
     */
    private void checkNotNull(Object param, String paramName) {
        if (param == null) {
            throw new IllegalArgumentException(paramName + " must not be null");
        }
    }

    /**
     * Performs common precondition checking for parameters representing identifiers of existing groups.
     *
     * @param group is the parameter to be checked for not to be {@code null} if the corresponding
     *              group exists in this setup's {@link #groupInfoCache} with the ID provided as
     *              the parameter
     * @param groupID is the ID under which the {@code group} should exist; it is used for the
     *                exception message
     *
     * @throws IllegalArgumentException if {@code group} is {@code null}
     */
    private static void checkGroupExists(@Nullable UserGroupInfo group, @Nonnull GUID groupID) {
        if (group == null) {
            throw new IllegalArgumentException(UsersAndGroups.MSG.getMsg("error.groupDoesNotExist", groupID));
        }
    }

    /**
     * Performs common precondition checking for parameters representing identifiers of groups,
     * which must not be deactivated.
     *
     * @param groupID is the ID of the group in {@link #groupInfoCache} to be checked for its active status
     *
     * @throws IllegalArgumentException if the corresponding group exists and is deactivated
     */
    private void checkGroupActive(@Nonnull GUID groupID) {
        UserGroupInfo group = this.groupInfoCache.get(groupID);
        // A missing group passes this check. Callers that require existence call checkGroupExists
        // separately.
        if (group != null && !group.isActive()) {
            throw new IllegalArgumentException(UsersAndGroups.MSG.getMsg("error.groupIsDeactivated", groupID));
        }
    }

    @Override
    public void hardReset() throws IOException {
        // the reset is only done for FileSystemUserGroupPersistence
        if (this.persistence instanceof FileSystemUserGroupPersistence) {
            FileSystemUserGroupPersistence persistence = (FileSystemUserGroupPersistence)this.persistence;
            try {
                this.writeLock.lock();
                // Reload the groups and recreate the missing predefined groups
                this.groupInfoCache.clear();
                loadGroups();
                initializePlugins();
                // Reindex the search engine
                UserGroupManager.getRecoveryEnabledInstance().getSearchEngine().reIndexAsync();
            } finally {
                this.writeLock.unlock();
            }
        }
    }

    /**
     * Concurrent map counting its modifications.
     */
    private static class GroupInfoMap<K, V> extends ConcurrentHashMap<K, V> {

        /**
         * The counter is a plain int, not atomic. Puts and removes from several threads may lose
         * increments, and readers may see stale values. Other mutators such as clear() and
         * putAll() are not counted.
         */
        private int modificationCount;

        int getModificationCount() {
            return this.modificationCount;
        }

        @Override
        public V put(K key, V value) {
            this.modificationCount++;
            return super.put(key, value);
        }

        @Override
        public V remove(Object key) {
            this.modificationCount++;
            return super.remove(key);
        }

    }

}
