package com.belsaren.quanodor.ugc.bean

import com.belsaren.quanodor.free.community.bean.CommunityUserInfo

/** The square's author record: the same server user ("nm", "hp", ...) as the community's CommunityUserInfo. */
typealias User = CommunityUserInfo
