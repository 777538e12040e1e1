package com.lantetix.rf.services.providers
