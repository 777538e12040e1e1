package com.lantetix.core.utils.face
