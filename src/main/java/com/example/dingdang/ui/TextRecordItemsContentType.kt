package com.example.dingdang.ui
